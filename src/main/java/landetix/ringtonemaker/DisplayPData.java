/*
 * Shows a privacy policy read from the bundled asset "landetix.txt". onCreate binds the title and
 * the five text views, then starts PolicyLoadTask. The task shows a progress dialog in
 * onPreExecute and reads the asset on a background thread through readAssetFile. In onPostExecute
 * it splits the text into sections and fills the views, then shows the policy layout and dismisses
 * the dialog. The file must follow the section layout that onPostExecute expects, or that step
 * throws on the main thread.
 */
package landetix.ringtonemaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class DisplayPData extends AppCompatActivity {

    android.widget.TextView contentView,infoView,optOutView,securityView,contactView;
    LinearLayout policyLayout;
    ProgressDialog progressDialog;

    //charset used to read the asset file
    Charset charset = Charset.forName("UTF-8");

    private ActionBar actionBar;

    Typeface typeface;



    /**
     * Reads the asset line by line as UTF-8 and ends every line with "\n", so lines "a" and "b"
     * give "a\nb\n". An I/O failure is logged and the text read so far is returned, which is "" if
     * nothing was read; it never returns null.
     */
    public String readAssetFile(Context ctx, String assetName)
    {
        String returnString="";

        try {
            InputStream is = ctx.getAssets().open(assetName);
            BufferedReader reader  = new BufferedReader(new InputStreamReader(is, charset), 8192);

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                returnString +=mLine;
                returnString +="\n";
            }
            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return returnString;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if(item.getItemId()==android.R.id.home){

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Comme_Regular));

        // The span covers the whole title string, so the action bar draws "Privacy Policy" in the
        // Comme_Regular asset typeface.
        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        policyLayout = (LinearLayout) findViewById(R.id.policy1);
        contentView = (android.widget.TextView) findViewById(R.id.content);
        infoView = (android.widget.TextView) findViewById(R.id.info1);
        optOutView = (android.widget.TextView) findViewById(R.id.optout1);
        securityView = (android.widget.TextView) findViewById(R.id.security1);
        contactView = (android.widget.TextView) findViewById(R.id.contact1);







        try{

            new PolicyLoadTask().execute();

        } catch (Exception ey){
            progressDialog.dismiss();
            ey.printStackTrace();
        }





    }


    class PolicyLoadTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String response = null;
            try {

                // response stays null only if readAssetFile throws an unchecked exception, because
                // it handles I/O errors itself and returns text.
                response = readAssetFile(DisplayPData.this,"landetix.txt");

            } catch (Exception ey){
                ey.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s!=null){


                // Sections are separated by "&&" and only the even indexes 0, 2, 4, 6 and 8 are
                // used, so the file must split into at least nine parts. For example "A&&x&&B"
                // gives A at index 0 and B at index 2, and x is never shown.
                String[] mainparts  = s.split("&&");

                String contentstring = mainparts[0];
                String infostring = mainparts[2];
                String optoutstring = mainparts[4];
                String securitystring = mainparts[6];
                String contactstring = mainparts[8];

                // The info section must split on "seperate" into at least five pieces and the
                // contact section into at least two; fewer pieces throw
                // ArrayIndexOutOfBoundsException below.
                String[] infoComponents = infostring.split("seperate");
                String[] contactComponents = contactstring.split("seperate");

                contentView.setText(contentstring);

                // Joins the first five info pieces with the platform line separator; any pieces
                // after the fifth are dropped.
                infoView.setText(infoComponents[0]+ System.getProperty("line.separator")+
                        infoComponents[1]+System.getProperty("line.separator")+
                        infoComponents[2]+System.getProperty("line.separator")+
                        infoComponents[3]+System.getProperty("line.separator")+
                        infoComponents[4]);

                optOutView.setText(optoutstring);

                securityView.setText(securitystring);

                contactView.setText(contactComponents[0]+ System.getProperty("line.separator")+
                        contactComponents[1]);

            }

            // The layout is made visible even when s is null, and the views then keep their text
            // from the layout.
            policyLayout.setVisibility(View.VISIBLE);


            try{
                progressDialog.dismiss();
            }catch (Exception ey){

                ey.printStackTrace();
            }


        }
    }
}
