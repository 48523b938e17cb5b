/*
 * Posts a three-question survey answer as JSON in the background. The payload adds a timestamp,
 * device model, OS version, IP, coordinates and the state taken from the input. doInBackground
 * returns the parsed reply, or an empty JSONObject when anything fails. The class defines no
 * onPostExecute.
 */
package br.gov.zentador.cidadao.android.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.gov.zentador.cidadao.android.MainActivity;
import br.gov.zentador.cidadao.android.utils.HttpConnectionUtils;
import br.gov.zentador.cidadao.android.utils.InfoAplicacao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnqueteConsegTask extends AsyncTask<JSONObject, Void, JSONObject> {

    public static final String TAG = EnqueteConsegTask.class.getSimpleName();

    @Override
    protected JSONObject doInBackground(JSONObject... parameters) {
        JSONObject object;
        try {
            // The input must hold uf and answers under keys 1, 2 and 3. A missing key makes
            // JSONObject.get throw, and the method then returns an empty object.
            JSONObject parameter = parameters[0];

            JSONObject query = new JSONObject();
            Date date= new Date();
            // Day-first format in the device's default time zone.
            query.put("createdAt", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
            query.put("smartModel", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));
            query.put("smartSO", "ANDROID");
            query.put("smartSOVersion", Build.VERSION.RELEASE);
            query.put("ip", InfoAplicacao.getIpAddress());
            query.put("geoLat", String.valueOf(MainActivity.latitude));
            query.put("geoLon", String.valueOf(MainActivity.longitude));
            query.put("state", parameter.get("uf"));
            // Answers are sent as integers: a stored "4" or 4 both become 4, while a non-numeric
            // value throws NumberFormatException.
            query.put("question01", Integer.parseInt(parameter.get("1").toString()));
            query.put("question02", Integer.parseInt(parameter.get("2").toString()));
            query.put("question03", Integer.parseInt(parameter.get("3").toString()));

            Map<String, Object> emptyParam = new HashMap<>();

            String retorno = HttpConnectionUtils.requestJsonBody("https://desaparecidos.zentador.gov.br/desaparecidos/api/quizz", HttpConnectionUtils.Method.POST, query.toString(), emptyParam);

            object = new JSONObject(retorno);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // An empty object rather than null, so a caller can test for fields without a null
            // check.
            object  = new JSONObject();
        }

        return object;
    }
}
