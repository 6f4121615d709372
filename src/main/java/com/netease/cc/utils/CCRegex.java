/*
 * Regex and Gson helpers for the jumplink markup. The shared pattern finds link spans, and
 * parseJumpLink turns the first brace-delimited JSON inside one into a JumpLink.
 */
package com.netease.cc.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CC相关的正则表达式
 */
public class CCRegex {

    public final static Pattern jumpLinkPattern = Pattern.compile("\\[jumplink\\]([\\s\\S]*?)\\[/jumplink\\]", Pattern.CASE_INSENSITIVE);
    private final static Pattern jsonPattern = Pattern.compile("\\{([\\s\\S]*?)\\}");

    public static JumpLink parseJumpLink(String jumpString) {

        // Stops at the first closing brace; returns null when the text has no braces.
        final Matcher matcher = jsonPattern.matcher(jumpString);

        if (matcher.find()) {
            String json = matcher.group();
            return JsonModel.parseObject(json, JumpLink.class);
        }
        return null;
    }

    public static class JumpLink implements Serializable {
        public String text = "";
        public String playid = "";
    }
}
