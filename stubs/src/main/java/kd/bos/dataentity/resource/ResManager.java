// Stand-in for the platform's resource text lookup: gives back the given text, formatted with the args if any.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    /**
     * This stub gives back the passed text, formatted when args are given, while the platform
     * first looks the text up by its resource key.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("%")) {
            return String.format(text, args);
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }
}
