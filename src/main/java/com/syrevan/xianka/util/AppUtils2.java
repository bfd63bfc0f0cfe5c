package com.syrevan.xianka.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils2 {
    public static boolean isEmptyString(@Nullable String string) {
        return string == null || string.length() == 0 || "null".equals(string);
    }

    public static boolean isEmpty2(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof String && obj.toString().length() == 0) {
            return true;
        } else if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        } else if (obj instanceof Collection && ((Collection<?>) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Map && ((Map<?, ?>) obj).isEmpty()) {
            return true;
        } else if (obj instanceof SparseArray && ((SparseArray<?>) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        return false;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copyStream(inputStream, outputStream);
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            int readedLength = inputStream.read(buf);
            if (readedLength == -1) {
                break;
            }
            outputStream.write(buf, 0, readedLength);
        }
    }

    /**
     * 格式化时间
     */
    public static String formatPostTime(Long start) {
        long interval = System.currentTimeMillis() - start;
        if (interval < 60 * 1000) {
            return "刚刚";
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            date.setTime(start);
            String date_str = simpleDateFormat.format(date);
            String time_str = date_str.substring(11, 16);
            String day_str = date_str.substring(5, 16);
            if (interval < 24 * 60 * 60 * 1000) {//小于一天
                return time_str;
            } else {
                return day_str;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 生成uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static final TimeZone CHINA_TIME_ZONE = TimeZone.getTimeZone("GMT+8:00");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getRelativeTime(String date) {
        try {
            Calendar bt = Calendar.getInstance(CHINA_TIME_ZONE);
            long bTime = DATE_TIME_FORMAT.parse(date).getTime();
            bt.setTimeInMillis(bTime);
            long currentTime = System.currentTimeMillis();
            Calendar nowt = Calendar.getInstance(CHINA_TIME_ZONE);
            nowt.setTimeInMillis(currentTime);
            int byear = bt.get(bt.YEAR);
            int nyear = nowt.get(nowt.YEAR);
            int bmonth = bt.get(bt.MONTH) + 1;
            int bday = bt.get(bt.DAY_OF_MONTH);
            int nmonth = nowt.get(Calendar.MONTH) + 1;
            int nday = nowt.get(Calendar.DAY_OF_MONTH);
            int bhour = bt.get(bt.HOUR_OF_DAY);
            int nhour = nowt.get(nowt.HOUR_OF_DAY);
            int bminte = bt.get(bt.MINUTE);
            int nminte = nowt.get(nowt.MINUTE);
            if (nyear == byear) {
                if (nmonth == bmonth) {
                    if (nday == bday) {
                        if (nhour == bhour) {
                            if (nminte - bminte < 5) {
                                return "刚刚";
                            } else if ((nminte - bminte >= 5) && (nminte - bminte < 10)) {
                                return "5分钟前";
                            } else if ((nminte - bminte >= 10) && (nminte - bminte < 15)) {
                                return "10分钟前";
                            } else if ((nminte - bminte >= 15) && (nminte - bminte < 30)) {
                                return "15分钟前";
                            } else {
                                return "30分钟前";
                            }
                        } else {
                            int m = nhour - bhour;
                            return m + "小时前";
                        }
                    } else {
                        if (nday == bday + 1) {
                            return "1天前";
                        } else if (nday == bday + 2) {
                            return "2天前";
                        } else if (nday == bday + 3) {
                            return "3天前";
                        } else {
                            return " ";
                        }
                    }
                } else {
                    return " ";
                }
            } else {
                return " ";
            }
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * 判断字符串中是否包含中文
     *
     * @param str 待校验字符串
     * @return 是否包含中文
     * @warn 不能校验是否为中文标点符号
     */
    public static boolean containsChinese(String str) {
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static String[] randomColorPair(int id){
        int nid=id;
        if (id>=5){
            nid=id%5;
        }

        List<String> list=new ArrayList<String>();
        list.add("2C89A7#A1E2E8#F4F9FA");
        list.add("5F3B94#D6C7F0#F6F6FE");
        list.add("938044#FFD501#FFF8E4");
        list.add("C0371F#FFB4A8#FFE7E3");
        list.add("529969#A8E7BC#E6FEEE");


        Collections.shuffle(list);
        String ele=list.get(nid);
        String[] colorsStr=ele.split("#");
        return colorsStr;
    }

    /**
     * 提取字符串中除英文、数字和汉字之外的字符
     */
    public static String extractSymbols(String str) {
        StringBuffer sb = new StringBuffer();
        Pattern p = null;
        p = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5]");
        Matcher m = null;
        char[] arr = str.toCharArray();  //拆分字符串为一个个字符
        for (char c : arr) {
            m = p.matcher(c + "");
            if (!m.matches()) {
                // 保留非英文、数字、汉字的字符
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * 根据等级设置用户等级图标
     */
    public static void setUserLevelIcon(ImageView v, String argumentid) {
        switch (argumentid) {
            case "5":
                v.setImageResource(R.drawable.user_msg_youxia);
                v.setVisibility(View.VISIBLE);
                break;
            case "6":
                v.setImageResource(R.drawable.user_msg_jianshi);
                v.setVisibility(View.VISIBLE);
                break;
            case "7":
                v.setImageResource(R.drawable.user_msg_qishi);
                v.setVisibility(View.VISIBLE);
                break;
            case "8":
                v.setImageResource(R.drawable.user_msg_gongjue);
                v.setVisibility(View.VISIBLE);
                break;
            case "9":
                v.setImageResource(R.drawable.user_msg_qinwang);
                v.setVisibility(View.VISIBLE);
                break;
            case "10":
                v.setImageResource(R.drawable.user_msg_guowang);
                v.setVisibility(View.VISIBLE);
                break;
            case "11":
                v.setImageResource(R.drawable.user_msg_dihuang);
                v.setVisibility(View.VISIBLE);
                break;
            default:
                v.setVisibility(View.GONE);
                break;
        }

    }
    public static void setVipIcon(ImageView v, String argumentid) {
        v.setVisibility(View.VISIBLE);
        switch (argumentid) {
            case "5":
                v.setImageResource(R.drawable.vip_ic_youxia);
                break;
            case "6":
                v.setImageResource(R.drawable.vip_ic_jianshi);
                break;
            case "7":
                v.setImageResource(R.drawable.vip_ic_qishi);
                break;
            case "8":
                v.setImageResource(R.drawable.vip_ic_gongjue);
                break;
            case "9":
                v.setImageResource(R.drawable.vip_ic_qinwang);
                break;
            case "10":
                v.setImageResource(R.drawable.vip_ic_guowang);
                break;
            case "11":
                v.setImageResource(R.drawable.vip_ic_dihuang);
                break;
            default:
                v.setVisibility(View.INVISIBLE);
                break;
        }

    }

    public static void setLevelBackground(ImageView v, String argumentid) {
        GradientDrawable drawable;
        switch (argumentid) {
            case "5":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#C0032F"),Color.parseColor("#501E00")});  //共2个颜色
                break;
            case "6":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#00B4BD"),Color.parseColor("#00466A")});  //共2个颜色
                break;
            case "7":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FF2BAA"),Color.parseColor("#D50233")});  //共2个颜色
                break;
            case "8":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#00BD89"),Color.parseColor("#004500")});  //共2个颜色
                break;
            case "9":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#925AFF"),Color.parseColor("#77019C")});  //共2个颜色
                break;
            case "10":
                drawable  = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FF023D"),Color.parseColor("#AA0900")});  //共2个颜色
                break;
            case "11":
                drawable  = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#41A3FF"),Color.parseColor("#00339D")});  //共2个颜色
                break;
            default:
                drawable  = new GradientDrawable();
                drawable.setColor(Color.parseColor("#00FFFFFF"));
                break;
        }
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dpToPx(10.0F));
        v.setBackground(drawable);
    }

    public static int getConstellationIcon(String response) {
        switch (response) {
            case "摩羯座":
                return R.drawable.icon_mojie;
            case "水瓶座":
                return R.drawable.icon_shuiping;
            case "双鱼座":
                return R.drawable.icon_shuangyu;
            case "白羊座":
                return R.drawable.icon_baiyang;
            case "金牛座":
                return R.drawable.icon_jinniu;
            case "双子座":
                return R.drawable.icon_shuangzi;
            case "巨蟹座":
                return R.drawable.icon_juxie;
            case "狮子座":
                return R.drawable.icon_shizi;
            case "处女座":
                return R.drawable.icon_chunv;
            case "天秤座":
                return R.drawable.icon_tiancheng;
            case "天蝎座":
                return R.drawable.icon_tianxie;
            case "射手座":
                return R.drawable.icon_sheshou;
            default:
                return R.drawable.icon_baiyang;
        }
    }

    public static String unescapeUnicode( String utfString ) {
        if (utfString == null)
            return null;

        StringBuffer sb = new StringBuffer();
        int length = utfString.length();

        for (int i = 0; i < length; i++) {
            char c = utfString.charAt(i);
            if (c == '\\' && i < length - 5
                    && (utfString.charAt(i + 1) == 'u' || utfString.charAt(i + 1) == 'U')) {
                try {
                    sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                    // 不是合法的转义序列，原样保留反斜杠
                }
            }
            sb.append(c);
        }

        return sb.toString();
    }



}
