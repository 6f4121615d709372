/*
 * Strips CC chat markup from text with a series of regex passes. stripMarkup removes images, voice
 * clips and emoticons. It replaces room links with the part before the first slash, jump links
 * with their text and user cards with their inner text. removeEmts and removeHashTags each run a
 * single pass.
 */
package com.netease.cc.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 去除文字中的CC标记
 */
public class TextCleaner {

    private final static Pattern hashTagPattern = Pattern.compile("#[0-9]+", Pattern.CASE_INSENSITIVE);
    private final static Pattern emtsPattern = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern imgPattern = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern roomLinkPattern = Pattern.compile("\\[roomlink\\]([\\s\\S]*?)\\[/roomlink\\]",
            Pattern.CASE_INSENSITIVE);
    private final static Pattern amrPattern = Pattern.compile("\\[amr\\]([0-9]+)[\\s\\S]*?([\\s\\S]*?)\\[/amr\\]", Pattern.CASE_INSENSITIVE);
    public static final Pattern cshowPattern = Pattern.compile("cshow\\(.*?,.*?\\)", Pattern.CASE_INSENSITIVE);
    private final static Pattern userCardPattern = Pattern.compile("\\[userCard([\\s\\S]*?)\\]([\\s\\S]*?)\\[/userCard\\]", Pattern.CASE_INSENSITIVE);

    public static String stripMarkup(String text) {

        // Each matcher scans the string as it was when the matcher was created. String.replace
        // removes every copy of a match, so repeats are handled by the first hit.
        Matcher matcher = imgPattern.matcher(text);
        while (matcher.find()) {
            text = text.replace(matcher.group(), "");
        }

        matcher = roomLinkPattern.matcher(text);
        while (matcher.find()) {
            // E.g. a room link holding abc/123 becomes abc.
            String replace = matcher.group(1).split("/")[0];
            text = text.replace(matcher.group(), replace);
        }

        matcher = amrPattern.matcher(text);
        while (matcher.find()) {
            text = text.replace(matcher.group(), "");
        }

        matcher = emtsPattern.matcher(text);
        while (matcher.find()) {
            text = text.replace(matcher.group(), "");
        }

        matcher = CCRegex.jumpLinkPattern.matcher(text);

        while (matcher.find()) {
            String group = matcher.group();
            CCRegex.JumpLink jumpLink = CCRegex.parseJumpLink(group);
            // A jump link whose content has no braces stays in the text unchanged.
            if (jumpLink != null) {
                text = text.replace(group,jumpLink.text);

            }
        }

        matcher = userCardPattern.matcher(text);
        while (matcher.find()) {
            // Keeps only the label between the tags and drops the attributes in group 1.
            text = text.replace(matcher.group(), matcher.group(2));
        }
        return text;
    }

    public static String removeEmts(String text) {
        Matcher matcher = emtsPattern.matcher(text);
        while (matcher.find()) {
            text = text.replace(matcher.group(), "");
        }
        return text;
    }

    public static String removeHashTags(String text) {

        final Matcher matcher = TextCleaner.hashTagPattern.matcher(text);
        while (matcher.find()) {
            // The lookahead stops a shorter tag from cutting into a longer one. In "#1 #12",
            // removing #1 leaves #12, which the next match then removes.
            text = text.replaceAll(Pattern.quote(matcher.group()) + "(?![0-9])", "");
        }
        return text;
    }
}
