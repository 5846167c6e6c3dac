package com.evdedex.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

    /**
     * Takes a regular expression and retrieves the value matched
     * by the given capture group of the first match, or an empty string
     */
    public static String extractGroup(String data, String regex, int captureGroup) {
        // No match gives an empty string. A group index beyond the pattern's groups throws
        // IndexOutOfBoundsException.
        Matcher matcher = Pattern.compile(regex).matcher(data);
        String value = matcher.find() ? matcher.group(captureGroup) : "";
        // Every result, including the empty fallback, passes through normalizeText.
        return LinkPreviewFetcher.normalizeText(value);
    }

    /**
     * Takes a regular expression and applies it to data and extracts the first group of every match
     */
    public static List<String> extractAllGroups(String data, String regex) {
        List<String> values = new ArrayList<>();
        // The regex must define at least one group, or group(1) throws. Values keep the order of
        // the matches.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data);
        while (matcher.find()) {
            values.add(LinkPreviewFetcher.normalizeText(matcher.group(1)));
        }
        return values;
    }
}
