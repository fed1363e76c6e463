/*
 * Lets the user pick a country and then a city by name, with suggestions fetched from a lookup
 * service on each keystroke, then opens Information for the chosen city. Each text change rebuilds
 * a URL from the current text and queues a Volley request; its response replaces the suggestion
 * list and looks the typed text up by exact name to set country or city. The city query carries
 * the country code resolved so far, so the country field has to match first. Both lookups share
 * one request queue and write the shared country and city fields from their callbacks.
 */
package com.garronor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    AutoCompleteTextView editcountry=null,editcity=null;
    Button ok=null;
    TextView msg=null;
    /**
     * Name to code and name to id for the latest responses; a name returned twice keeps the value
     * of its last occurrence.
     */
    HashMap<String,String> countryMap,cityMap;
    ArrayList<String> countryName,cityName;

    ArrayAdapter<String> countryadapter=null,cityAdapter=null;

    /**
     * Both start empty and change only in the response and error callbacks, so before any reply
     * the OK button sends an empty city.
     */
    String country="",city="";
    String countrylink="",citylink="";
    Context countrymContext,citymContext;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editcountry=findViewById(R.id.editcountry);
        editcity=findViewById(R.id.editcity);
        ok=findViewById(R.id.ok);
        msg=findViewById(R.id.msg);

        countrymContext=this;
        citymContext=this;


        editcountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)  {
                // Typing a country hides the prompt shown by the city field's check.
                msg.setVisibility(View.INVISIBLE);
                // Uri.encode escapes spaces and other reserved characters in the typed text.
                countrylink="http://lookup-service.example/getcountries.php?like="+Uri.encode(editcountry.getText().toString());
                setCountries();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editcity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An empty country shows the prompt and returns focus to the country field; the
                // city text change itself still goes ahead.
                if(editcountry.getText().toString().equals("")) {
                    msg.setVisibility(View.VISIBLE);
                    editcountry.requestFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)  {
                // country is the code from the most recent country response that arrived. It is
                // null when the typed text matched no name exactly or its lookup failed, and then
                // becomes the text "null" in the URL.
                citylink="http://lookup-service.example/getcities.php?country="+country+"&like="+Uri.encode(editcity.getText().toString());
                setCities();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Information.class);
                // city is the id resolved by setCities. It is null if the typed text never matched
                // a returned name exactly, or if its lookup failed.
                intent.putExtra("city",city);
                // This sends the typed country name, not the resolved code.
                intent.putExtra("country",editcountry.getText().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Queues one country lookup for the current countrylink; earlier requests are not cancelled,
     * so each reply that arrives rebuilds the suggestions and resets country.
     */
    public void setCountries(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,countrylink, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray=response.getJSONArray("countries");
                    // Fresh collections for each response, so suggestions reflect only this reply;
                    // if an entry lacks name or code, the JSONException leaves the adapter and
                    // country unchanged.
                    countryMap = new HashMap<String,String>();
                    countryName = new ArrayList<String>();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                        String name=jsonObject.getString("name");
                        String code=jsonObject.getString("code");
                        countryMap.put(name,code);
                        countryName.add(name);
                    }
                    countryadapter=new ArrayAdapter<String>(countrymContext,android.R.layout.select_dialog_item,countryName);
                    // Threshold 1 lets suggestions appear after a single typed character.
                    editcountry.setThreshold(1);
                    editcountry.setAdapter(countryadapter);
                    // Only an exact, case-sensitive match resolves a code: with a list holding
                    // "India", the text "Ind" gives null and "India" gives its code.
                    country=countryMap.get(editcountry.getText().toString());
                    Log.d("TAG", "showcountry: "+country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure
                country=null;
            }
        });
        // One queue, made on the first request, serves all of this screen's requests until
        // onDestroy stops it.
        if(requestQueue==null) requestQueue = Volley.newRequestQueue(countrymContext);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Mirrors setCountries for cities, using citylink, which holds the country code as it was when
     * the city text changed.
     */
    public void setCities(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, citylink, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("TAG", "onResponse: "+response.toString());
                    JSONArray jsonArray=response.getJSONArray("cities");
                    cityMap = new HashMap<String,String>();
                    cityName = new ArrayList<String>();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                       String name=jsonObject.getString("name");
                       String id=jsonObject.getString("id");
                        cityMap.put(name,id);
                        cityName.add(name);
                    }
                    cityAdapter=new ArrayAdapter<String>(countrymContext,android.R.layout.select_dialog_item,cityName);
                    editcity.setThreshold(1);
                    editcity.setAdapter(cityAdapter);
                    // Choosing a suggestion puts a returned name in the field, which triggers a
                    // new lookup whose reply then resolves that name's id here.
                    city=cityMap.get(editcity.getText().toString());
                    Log.d("TAG", "showcity: "+city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure
                city=null;
            }
        });
        if(requestQueue==null) requestQueue = Volley.newRequestQueue(countrymContext);
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only once a lookup has been sent, hence the null check.
        if(requestQueue!=null) requestQueue.stop();
    }

}
