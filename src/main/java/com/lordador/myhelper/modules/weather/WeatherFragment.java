/*
 * Shows a city's weather forecast for today and the next four days, with a text and an icon for
 * each day. When the view is created, initData shows the cached forecast from preferences and then
 * asks the server for the current city's page. The server result is parsed into weatherInfo,
 * cached again and announced with message 1. MHandle turns that message into a post of
 * mUpdateResults, which runs updateUI. The menu opens the city picker, whose return runs initData
 * again, or shares a text summary of the forecast.
 */
package com.lordador.myhelper.modules.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.request.ReqService;
import com.lordador.myhelper.component.request.ServiceRequester;
import com.lordador.myhelper.component.utils.ShareUtil;
import com.lordador.myhelper.data.base.WeatherInfo;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.HashMap;

/**
 * Turns off lint's ValidFragment check for this class.
 */
@SuppressLint("ValidFragment")
public class WeatherFragment extends SherlockFragment {

  /**
   * The forecast shared by updateUI and shareWeather. It is set from the cache or the server
   * response and stays null until one of them parses.
   */
  private WeatherInfo weatherInfo;

  private TextView tvWeather1, tvWeather2, tvWeather3, tvWeather4, tvWeather5;

  private TextView tvCity;

  private TextView tvTips;

  private TextView tvTemp1;

  private TextView tvFl1;

  private TextView tvDay2;

  private TextView tvDay3;

  private TextView tvDay4;

  private TextView tvDay5;

  private ImageView ivWeather1, ivWeather2, ivWeather3, ivWeather4, ivWeather5;

  protected View view;

  LayoutInflater mInflater;

  private Activity mActivity;

  /**
   * Maps a single weather description to an icon. It is filled lazily by initWidgetWeather.
   */
  private HashMap<String, Integer> mWeatherIcon;

  /**
   * Created with no Looper argument, so it delivers on the looper of the thread that constructs
   * the fragment.
   */
  final Handler mHandle = new MHandle();

  // Create runnable for posting
  final Runnable mUpdateResults = new Runnable() {
    // Posting this through mHandle runs updateUI as a queued task instead of inside the caller.
    public void run() {
      updateUI();
    }
  };

  /**
   * Returns the map as it stands if it already has entries, so it is built at most once. Keys must
   * match what getWeatherIcon has left after its splitting. The three heavy-rain keys share one
   * drawable.
   */
  private HashMap<String, Integer> initWidgetWeather() {
    if (mWeatherIcon != null && !mWeatherIcon.isEmpty()) {
      return mWeatherIcon;
    }

    mWeatherIcon = new HashMap<String, Integer>();
    mWeatherIcon.put("暴雪", R.drawable.w17);
    mWeatherIcon.put("暴雨", R.drawable.w10);
    mWeatherIcon.put("大暴雨", R.drawable.w10);
    mWeatherIcon.put("大雪", R.drawable.w16);
    mWeatherIcon.put("大雨", R.drawable.w9);
    mWeatherIcon.put("多云", R.drawable.w1);
    mWeatherIcon.put("雷阵雨", R.drawable.w4);
    mWeatherIcon.put("雷阵雨冰雹", R.drawable.w19);
    mWeatherIcon.put("晴", R.drawable.w0);
    mWeatherIcon.put("沙尘暴", R.drawable.w20);
    mWeatherIcon.put("特大暴雨", R.drawable.w10);
    mWeatherIcon.put("雾", R.drawable.w18);
    mWeatherIcon.put("小雪", R.drawable.w14);
    mWeatherIcon.put("小雨", R.drawable.w7);
    mWeatherIcon.put("阴", R.drawable.w2);
    mWeatherIcon.put("雨夹雪", R.drawable.w6);
    mWeatherIcon.put("阵雪", R.drawable.w13);
    mWeatherIcon.put("阵雨", R.drawable.w3);
    mWeatherIcon.put("中雪", R.drawable.w15);
    mWeatherIcon.put("中雨", R.drawable.w8);
    return mWeatherIcon;
  }

  /**
   * 根据天气描述获取天气图标
   */
  public int getWeatherIcon(String climate) {
    // The fallback for empty or unknown descriptions. For example, "冻雨" has no key, so it gets w0,
    // the same icon as "晴".
    int weatherRes = R.drawable.w0;
    if (!TextUtils.isEmpty(climate)) {
      // Only the part before "转" picks the icon, so "小雨转多云" gives "小雨"; a range with "到"
      // keeps its upper end, so "小到中雨转阴" gives "小到中雨" and then "中雨", and "小到中雨" gives "中雨".
      if (climate.contains("转")) {
        climate = climate.split("转")[0];
      }
      if (climate.contains("到")) {
        climate = climate.split("到")[1];
      }
      // The map is built on first use, because updateUI can reach this before anything else has
      // filled it.
      if (mWeatherIcon == null || mWeatherIcon.isEmpty()) {
        mWeatherIcon = this.initWidgetWeather();
      }
      if (mWeatherIcon.containsKey(climate)) {
        weatherRes = mWeatherIcon.get(climate);
      }
    }
    return weatherRes;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mActivity = getActivity();
    mInflater = inflater;
    // The layout is inflated with no parent, so the container passed in is not used.
    view = inflater.inflate(R.layout.fm_weather, null);
    // initViews must run first: updateUI, which initData posts, writes into these views.
    initViews();
    initData();
    return view;
  }

  private void initViews() {
    tvCity = (TextView) view.findViewById(R.id.tvCity);
    tvWeather1 = (TextView) view.findViewById(R.id.tvWeather1);
    tvWeather2 = (TextView) view.findViewById(R.id.tvWeather2);
    tvWeather3 = (TextView) view.findViewById(R.id.tvWeather3);
    tvWeather4 = (TextView) view.findViewById(R.id.tvWeather4);
    tvWeather5 = (TextView) view.findViewById(R.id.tvWeather5);
    tvTips = (TextView) view.findViewById(R.id.tvTips);
    tvTemp1 = (TextView) view.findViewById(R.id.tvTemp1);
    tvFl1 = (TextView) view.findViewById(R.id.tvFl1);

    tvDay2 = (TextView) view.findViewById(R.id.tvDay2);
    tvDay3 = (TextView) view.findViewById(R.id.tvDay3);
    tvDay4 = (TextView) view.findViewById(R.id.tvDay4);
    tvDay5 = (TextView) view.findViewById(R.id.tvDay5);

    ivWeather1 = (ImageView) view.findViewById(R.id.ivWeather1);
    ivWeather2 = (ImageView) view.findViewById(R.id.ivWeather2);
    ivWeather3 = (ImageView) view.findViewById(R.id.ivWeather3);
    ivWeather4 = (ImageView) view.findViewById(R.id.ivWeather4);
    ivWeather5 = (ImageView) view.findViewById(R.id.ivWeather5);
  }

  /**
   * Does nothing until a forecast has been loaded.
   */
  private void shareWeather() {
    if (weatherInfo != null) {
      StringBuffer sbInfo = new StringBuffer();
      sbInfo.append("【收纳盒子-")
          .append(weatherInfo.getCity())
          .append("天气-")
          .append(TimeUtils.getDateYDMESimple())
          .append("】\n")
          .append("【今天】")
          .append(weatherInfo.getWeather1())
          .append(",")
          .append(weatherInfo.getTemp1())
          .append(",")
          .append(weatherInfo.getWind1())
          .append("。\n")
          .append("【明天】")
          .append(weatherInfo.getWeather2())
          .append(",")
          .append(weatherInfo.getTemp2())
          .append(",")
          .append(weatherInfo.getWind1())
          .append("。\n");

      // The assembled text, with one line for the title, one for today and one for tomorrow, goes
      // to ShareUtil.
      ShareUtil.getInstance(mActivity).share(mActivity, sbInfo.toString());
    }

  }

  private void initData() {
    try {
      // A cached copy that fails to parse is only logged, and the server is asked all the same.
      try {
        // Holds the text that an earlier server response stored with setWeatherInfo.
        String weather_info = StatedPerference.getWeatherInfo();
        if (StrUtil.notEmptyOrNull(weather_info)) {
          weatherInfo = JSON.parseObject(weather_info, WeatherInfo.class);
          if (weather_info != null) {
            // The cached forecast is drawn right away, so the screen is not empty while the
            // request is running.
            mHandle.post(mUpdateResults);
          }
        }
      } catch (Exception e) {
        CheckedExceptionHandler.handleException(e);
      }
      // The request path is the stored city tag plus ".html", so tag "x" asks for "x.html".
      ReqService.getDataFromServer(mActivity, StatedPerference.getCityTag() + ".html", null,
          new ServiceRequester() {

            @Override
            public void onResult(String resultEx) {
              // An empty or null reply changes nothing, and any cached forecast already on screen
              // stays.
              if (StrUtil.notEmptyOrNull(resultEx)) {
                JSONObject obj = JSON.parseObject(resultEx);

                L.i("obj>>>" + obj);
                // Only the object under the "weatherinfo" key of the reply is mapped onto
                // WeatherInfo.
                weatherInfo = JSON.parseObject(obj.getString("weatherinfo").toString(), WeatherInfo.class);
                if (weatherInfo != null) {
                  // This string is what the next initData parses back with JSON.parseObject.
                  StatedPerference.setWeatherInfo(weatherInfo.toString());
                  Message msg = new Message();
                  // 1 is the only code MHandle acts on.
                  msg.what = 1;
                  mHandle.sendMessage(msg);
                }
              }
            }
          });
    } catch (Exception e) {
      CheckedExceptionHandler.handleException(e);
    }
  }

  /**
   * Needs weatherInfo to be non-null and initViews to have run. Day 1 shows only its description.
   * Days 2 to 5 show "description(temp)", so weather2 "晴" with temp2 "T" reads "晴(T)".
   */
  public void updateUI() {
    tvWeather1.setText(weatherInfo.getWeather1());
    tvWeather2.setText(weatherInfo.getWeather2() + "(" + weatherInfo.getTemp2() + ")");
    tvWeather3.setText(weatherInfo.getWeather3() + "(" + weatherInfo.getTemp3() + ")");
    tvWeather4.setText(weatherInfo.getWeather4() + "(" + weatherInfo.getTemp4() + ")");
    tvWeather5.setText(weatherInfo.getWeather5() + "(" + weatherInfo.getTemp5() + ")");
    tvTips.setText(weatherInfo.getIndex_d());
    tvTemp1.setText(weatherInfo.getTemp1());
    tvFl1.setText(weatherInfo.getWind1());

    ivWeather1.setImageResource(getWeatherIcon(weatherInfo.getWeather1()));
    ivWeather2.setImageResource(getWeatherIcon(weatherInfo.getWeather2()));
    ivWeather3.setImageResource(getWeatherIcon(weatherInfo.getWeather3()));
    ivWeather4.setImageResource(getWeatherIcon(weatherInfo.getWeather4()));
    ivWeather5.setImageResource(getWeatherIcon(weatherInfo.getWeather5()));

    tvDay2.setText("明天");
    tvDay3.setText("后天");
    // The labels for days 2 and 3 are fixed text. The labels for days 4 and 5 come from
    // StrUtil.toEDay with 3 and 4.
    tvDay4.setText(StrUtil.toEDay(3));
    tvDay5.setText(StrUtil.toEDay(4));
    tvCity.setText(weatherInfo.getCity() + "天气" + "(" + weatherInfo.getWeek() + ")");
  }

  /**
   * Reloads after any activity result, whatever the request or result code, including the city
   * picker started with 100.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    initData();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this call onCreateOptionsMenu is never called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Items are told apart only by their title strings, so these must stay the same as the ones
    // onOptionsItemSelected compares.
    menu.add("add_location").setIcon(R.drawable.add_location)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add("share").setIcon(R.drawable.share)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getTitle().equals("add_location")) {
      Intent newIntent = new Intent(mActivity, SelectCtiyActivity.class);
      startActivityForResult(newIntent, 100);
    } else if (item.getTitle().equals("share")) {
      shareWeather();
    }
    // Returns false for every item, handled or not.
    return false;
  }

  /**
   * Handles what == 1 by posting mUpdateResults and ignores every other code.
   */
  class MHandle extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {

        case 1:
          // Posts to the same handler, so updateUI runs on that handler's thread as a later task.
          mHandle.post(mUpdateResults);
          break;

        default:
          break;
      }
    }
  }

}
