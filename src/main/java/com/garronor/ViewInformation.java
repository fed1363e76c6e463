/*
 * Shows the full details of one forecast entry chosen in Information, reading the raw JSON element
 * at the passed index from Information's stored response. The three temperatures are converted
 * with InfoAdapter.celsius and cut to one decimal, and the other values are shown as the response
 * gives them. The icon is loaded into one ImageView and, once that succeeds, copied into a second.
 */
package com.garronor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewInformation extends AppCompatActivity {
    Context mcontext;
    JSONObject info;
    String speed,temp,temp_min,temp_max,pressure,humidity,des,icon,country,name,time;
    ImageView infoicon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The index is the row position tapped in Information, which matches the position in the
        // response's list array.
        info=Information.getJsonArrayElementAtIndex(getIntent().getIntExtra("index",0));
        mcontext=this;
        try {
            JSONObject main=info.getJSONObject("main");
            // The number's text is parsed straight into a BigDecimal.
            temp=InfoAdapter.celsius(new BigDecimal(main.getString("temp")));
            temp_min=InfoAdapter.celsius(new BigDecimal(main.getString("temp_min")));
            temp_max=InfoAdapter.celsius(new BigDecimal(main.getString("temp_max")));
            pressure=main.getString("pressure");
            humidity=main.getString("humidity");
            // main is reused for the first weather entry; only that entry supplies description and
            // icon.
            main=info.getJSONArray("weather").getJSONObject(0);
            des=main.getString("description");
            icon=main.getString("icon");
            name=getIntent().getStringExtra("name");
            country=getIntent().getStringExtra("country");
            speed=info.getJSONObject("wind").getString("speed");
            time=info.getString("dt_txt");
            ((TextView)findViewById(R.id.name)).setText(name);
            ((TextView)findViewById(R.id.country)).setText(country);

            ((TextView)findViewById(R.id.temp)).setText(temp.substring(0, temp.indexOf(".") + 2));
            ((TextView)findViewById(R.id.temp_min)).setText(temp_min.substring(0, temp_min.indexOf(".") + 2));
            ((TextView)findViewById(R.id.temp_max)).setText(temp_max.substring(0, temp_max.indexOf(".") + 2));

            ((TextView)findViewById(R.id.humidity)).setText(humidity);
            ((TextView)findViewById(R.id.speed)).setText(speed);
            ((TextView)findViewById(R.id.pressure)).setText(pressure);
            ((TextView)findViewById(R.id.des)).setText(des.toUpperCase());
            ((TextView)findViewById(R.id.time)).setText(time);


            infoicon=findViewById(R.id.icon);
            // On success the loaded drawable is also set on downimage, so that view stays empty
            // when the load fails.
            Picasso.with(mcontext).load("http://openweathermap.org/img/w/" + icon + ".png").fit().centerCrop().into(infoicon, new Callback() {
                @Override
                public void onSuccess() {
                    ((ImageView)findViewById(R.id.downimage)).setImageDrawable(infoicon.getDrawable());
                }

                @Override
                public void onError() {

                }
            });






        } catch (JSONException e) {
            // Any missing key ends the method here: views set before it stay filled, and the rest,
            // including the icon, stay empty.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=false;
        switch (item.getItemId()){
            // The up arrow enabled in onCreate returns like the back button.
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
