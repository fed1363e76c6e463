/*
 * Fetches the forecast for the city id passed by MainActivity, shows each entry as a row through
 * InfoAdapter and opens ViewInformation for a tapped row. The one response is used twice: Gson
 * parses it into GarronorData for the list, and the raw JSONObject is kept in the static Main so
 * ViewInformation can read the tapped entry through getJsonArrayElementAtIndex. Setting Main,
 * attaching the adapter, filling the title and registering the click listener all happen inside
 * the success callback, so a row can only be tapped once the data it points to is present.
 */
package com.garronor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Information extends AppCompatActivity {
    Context mcontext;
    String city;
    ImageView infoicon=null;
    private static String IMG_URL;
    String icon;
    ListView listView;
    ArrayList<View> info_list;
    LayoutInflater inflater;
    ArrayAdapter<View> list;
    /**
     * Shared with ViewInformation through getJsonArrayElementAtIndex; null until a response
     * arrives and replaced by each later one.
     */
    static JSONObject Main=null;
    String time,temp,link;
    GarronorData garronorData;
    InfoAdapter infoAdapter;
    ListView list_view;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcontext = this;
        garronorData=new GarronorData();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        city = getIntent().getStringExtra("city");
        // The city extra is the id MainActivity resolved from the typed name, inserted as it is.
        link="http://api.openweathermap.org/data/2.5/forecast?id="+city+"&appid=YOUR_OPENWEATHERMAP_APP_ID";
        list_view = findViewById(R.id.list_view);

        info_list = new ArrayList<View>();
        setMainObject();

    }

    private void setMainObject() {
        final ProgressDialog progressDialog = new ProgressDialog(mcontext);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle("MAOSAM");
        progressDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Main has to be set before setCity, which reads the city object from it.
                Main=response;
                Gson gson = new Gson();
                garronorData = gson.fromJson(response.toString(),GarronorData.class);
                infoAdapter = new InfoAdapter(mcontext,garronorData.getList());
                list_view.setAdapter(infoAdapter);
                // setCity fills the title that the click handler below reads.
                setCity();
                progressDialog.dismiss();
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(Information.this,ViewInformation.class);
                        // The adapter's rows follow getList() order, which Gson built from the
                        // same list array, so the position is also the index into Main.
                        intent.putExtra("index",position);
                        intent.putExtra("country",getIntent().getStringExtra("country"));
                        // The name comes from the title setCity filled, not from the intent.
                        intent.putExtra("name",((TextView) findViewById(R.id.title)).getText());
                        startActivity(intent);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "Error in object: ");
                // On failure only the dialog is dismissed; no adapter or click listener is set, so
                // the list stays empty.
                progressDialog.dismiss();
            }
        });
        requestQueue = Volley.newRequestQueue(mcontext);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Returns element i of the stored response's list array, or null when reading it throws
     * JSONException, as for an index past the end.
     */
    public static JSONObject getJsonArrayElementAtIndex(int i){
        JSONObject temp=null;
        try {
            temp= (JSONObject) Main.getJSONArray("list").get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    private void setCity() {
        try {
            // The heading shows the name from the response, with the country text from
            // MainActivity in parentheses.
            JSONObject cityobject = Main.getJSONObject("city");
            ((TextView) findViewById(R.id.title)).setText(cityobject.getString("name"));
            ((TextView) findViewById(R.id.country)).setText("("+getIntent().getStringExtra("country")+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=false;
        switch (item.getItemId()){
            // The up arrow enabled in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();
                handled=true;
                break;
            default:
                handled=super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
