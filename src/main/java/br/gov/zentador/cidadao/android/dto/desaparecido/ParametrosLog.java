/*
 * Log data nested in ParametrosConsulta: the caller's IP and platform as strings and its position
 * as BigDecimal latitude and longitude, which Gson writes as JSON numbers.
 */
package br.gov.zentador.cidadao.android.dto.desaparecido;

import java.math.BigDecimal;

public class ParametrosLog {

	private String ip;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private String plataforma;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public String getPlataforma() {
		return plataforma;
	}

	public void setPlataforma(String plataforma) {
		this.plataforma = plataforma;
	}
}
