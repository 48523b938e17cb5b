/*
 * Callback contract with two no-argument actions, executarSim and executarNao, for implementers.
 */
package br.gov.zentador.cidadao.android.utils;

public interface Execucao {
    void executarSim();
    void executarNao();
}
