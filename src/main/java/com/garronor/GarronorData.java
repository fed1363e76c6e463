package com.garronor;

import java.util.List;

/**
 * Gson model of OpenWeatherMap's 5-day forecast response, with only the members the screens read.
 */
public class GarronorData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private MainBean main;
        private String dt_txt;
        private List<WeatherBean> weather;

        public MainBean getMain() {
            return main;
        }

        public String getDt_txt() {
            return dt_txt;
        }

        public List<WeatherBean> getWeather() {
            return weather;
        }

        public static class MainBean {
            /** Kelvin */
            private double temp;

            public double getTemp() {
                return temp;
            }
        }

        public static class WeatherBean {
            private String icon;

            public String getIcon() {
                return icon;
            }
        }
    }
}
