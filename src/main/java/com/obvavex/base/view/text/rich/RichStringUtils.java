/*
 * Parses a markup in which images appear as tags like <photo_name=src,photo_scale=s> inside plain
 * text. cutStringByImgTag splits a string into ordered text and tag pieces. getImgSrc and
 * getImgScale read one tag's fields, and getTextFromHtml builds on the split to return either the
 * image sources or the text pieces. highlight separately colors every literal occurrence of a
 * keyword.
 */
package com.obvavex.base.view.text.rich;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichStringUtils {
    public static List<String> cutStringByImgTag(String targetStr) {
        List<String> splitList = new ArrayList<>();
        int lastIndex = 0;
        // The lazy .*? ends each tag at its first '>'. For "ab<photo_name=x>cd" the result is
        // ["ab", "<photo_name=x>", "cd"]. Empty text between adjacent tags is not added, and an
        // empty input gives an empty list.
        String regxStr = "<photo_name=.*?>";
        Pattern pattern = Pattern.compile(regxStr);
        Matcher matcher = pattern.matcher(targetStr);
        while (matcher.find()) {
            if (matcher.start() > lastIndex) {
                splitList.add(targetStr.substring(lastIndex, matcher.start()));
            }
            splitList.add(targetStr.substring(matcher.start(), matcher.end()));
            lastIndex = matcher.end();
        }
        if (lastIndex != targetStr.length()) {
            splitList.add(targetStr.substring(lastIndex, targetStr.length()));
        }
        return splitList;
    }

    public static String getImgSrc(String imgHTML) {
        // The lazy group stops at the first position where a terminator matches: for
        // "<photo_name=p.png,photo_scale=2>" group 2 is "p.png". Returns "" when no tag is found.
        String regxStr = "<(photo_name=|IMG)(.*?)(/>|></img>|>|,photo_scale=)";
        Pattern pattern = Pattern.compile(regxStr);
        Matcher matcher = pattern.matcher(imgHTML);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return "";
    }

    public static String getImgScale(String imgHTML) {
        String regxStr = ",photo_scale=(.*?)>";
        Pattern pattern = Pattern.compile(regxStr);
        Matcher matcher = pattern.matcher(imgHTML);
        if (matcher.find()) {
            // group() is the whole match, for example ",photo_scale=2>". Splitting leaves "2>",
            // and the text before '>' (or "/>") is "2". Without a scale, "1" is returned.
            String group = matcher.group();
            String[] split = group.split(",photo_scale=");
            if (split.length > 1) {
                if (split[1].contains("/>")) {
                    return split[1].split("/>")[0];
                } else if (split[1].contains(">")) {
                    return split[1].split(">")[0];
                }
            }
        }
        return "1";
    }

    /**
     * 高亮显示关键字，target是需要设置高亮的关键词
     */
    public static SpannableStringBuilder highlight(String text, String target) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // quote makes the keyword match literally, so characters such as '.' or '*' are not
        // treated as regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(target));
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#EE5C42")), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public static ArrayList<String> getTextFromHtml(String htmlStr, boolean isImage) {
        ArrayList<String> imageUrlList = new ArrayList<String>(); // 存放图片url
        ArrayList<String> text = new ArrayList<String>(); // 存放文字

        List<String> ls = cutStringByImgTag(htmlStr);
        for (int i = 0; i < ls.size(); i++) {
            String string = ls.get(i);
            // A piece counts as an image if it contains both substrings; only the list selected by
            // isImage is returned.
            if (string.contains("<photo") && string.contains("_name=")) {
                imageUrlList.add(getImgSrc(string));
            } else {
                text.add(string);
            }
        }

        if (isImage) {
            return imageUrlList;
        } else {
            return text;
        }
    }
}
