/*
 * Loads the climbing entries once when the process starts and keeps them in static fields for
 * other code to read. onCreate stores the application as a static context and then calls
 * tn7_loadModels. That method reads the asset text through tn7_load and parses it as JSON. It then
 * looks up the string keys "0" to "19" inside one nested object and adds one model for each entry
 * that parses.
 */
package aot.aaoott.addon;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class TN7_MyApp extends Application {

    static Context tn7_context;
    public static boolean TN7_RV_ENABLED = true;
    /**
     * Only appended to here and never cleared, so its contents depend on onCreate having run.
     */
    public static ArrayList<TN7_Model> tn7_all=new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        tn7_context=this;

        tn7_loadModels();
    }



    private void tn7_loadModels() {
        try {
            // A failed parse or a missing list object is caught below and leaves tn7_all empty.
            JSONObject jsonobject = new JSONObject(tn7_load("climbing.json"));
            JSONObject tn7_models = jsonobject.getJSONObject("0tn7_list");
            for(int a=0; a<20;a++){
                // Each key gets its own try block, so a missing key or field skips that one entry
                // and the loop goes on to the next.
                try {
                    JSONObject tn7_item = tn7_models.getJSONObject(a+"");
                    TN7_Model model=new TN7_Model();
                    model.setTn7_title(tn7_item.getString("0tn7d4"));
                    model.setTn7_description(tn7_item.getString("0tn7i1"));
                    model.setTn7_image(tn7_item.getString("0tn7f2"));
                    model.setTn7_file(tn7_item.getString("0tn7t3"));
                    tn7_all.add(model);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String tn7_load(String inFile) throws IOException {
        String tContents = "";
        try {
            InputStream stream = this.getAssets().open(inFile);
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8. An IOException returns null rather than "".
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return tContents;
    }


}
