/*
 * Supplies the rows of a forecast list, each showing one entry's temperature in Celsius, its time
 * text and a weather icon loaded with Picasso. Information builds it over the entries Gson parsed
 * from the forecast response, and ViewInformation reuses its celsius conversion so both screens
 * show the same figures.
 */
package com.garronor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

public class InfoAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Entries in display order; row positions index straight into this list.
     */
    List<GarronorData.ListBean> garronorData;

    public InfoAdapter(Context mContext, List<GarronorData.ListBean> garronorData) {
        this.mContext = mContext;
        this.garronorData = garronorData;
    }

    @Override
    public int getCount() {
        return garronorData.size();
    }

    @Override
    public Object getItem(int position) {
        return garronorData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which matches the index of the same entry in the
        // response's list array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        String icon=null;
        View rowView=null;
        if (rowView==null)
        {
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.info_list,parent,false);
            holder.txtTemp = rowView.findViewById(R.id.info_list_temp);
            holder.txtTime = rowView.findViewById(R.id.info_list_time);
            holder.imgIcon = rowView.findViewById(R.id.info_list_img);

            GarronorData.ListBean entry = garronorData.get(position);
            List<GarronorData.ListBean.WeatherBean> weathers = entry.getWeather();
            // icon ends up holding the code of the last weather entry; with an empty weather list
            // it stays null.
            for (GarronorData.ListBean.WeatherBean weather:
                    weathers) {
                icon=weather.getIcon();
                Log.d("TAG", "getView:"+icon);
            }
            // Kelvin to Celsius, shown with one decimal
            String temp = celsius(BigDecimal.valueOf(entry.getMain().getTemp()));
            // Keeps everything up to one digit after the point, truncating rather than rounding.
            // For example, 300 K - 273.15 gives 26.85, which is shown as "26.8".
            holder.txtTemp.setText(temp.substring(0, temp.indexOf(".") + 2));
            // dt_txt is shown as received, without parsing.
            holder.txtTime.setText(entry.getDt_txt());
            // The icon code forms the image file name: code c loads img/w/c.png, and fit() with
            // centerCrop() scales it to fill the ImageView.
            Picasso.with(mContext).load("http://openweathermap.org/img/w/" + icon + ".png").fit().centerCrop().into(holder.imgIcon);

        }

        return rowView;
    }

    /**
     * Kelvin to Celsius, in decimal so the plain text is exact. ViewInformation converts the same
     * way.
     */
    static String celsius(BigDecimal kelvin) {
        return kelvin.subtract(new BigDecimal("273.15")).toPlainString();
    }

    /**
     * Groups the three views of one row; a new Holder is made on each getView call.
     */
    public class Holder{
        TextView txtTemp;
        TextView txtTime;
        ImageView imgIcon;
    }
}
