/*
 * Loads a message table from a properties resource chosen by the device locale and formats
 * messages that contain numbered {n} placeholders. loadLocale opens the most specific resource
 * that exists; loadProperties then reads it line by line through readLine, joins continued lines
 * and unescapes keys and values into the shared messages table. get and format load the table on
 * first use and answer ??? for a missing key, a missing table or a bad placeholder. The afterCr
 * flag carries line-ending state between readLine calls; loadProperties is synchronized and resets
 * it at its start.
 */
package com.lm.billing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Localizer {

    /**
     * Null until the first load, which format uses to trigger loading; replaced by a new table
     * each time a resource is opened.
     */
    private static Hashtable messages;

    /**
     * Reason for the last failed load, returned by getError; a later successful load does not
     * clear it.
     */
    private static String errorMessage = null;

    // the last line ended with '\r': a '\n' right after it ends no line
    private static boolean afterCr = false;

    public static boolean initFromSystemLocale() {
        String microeditionLocale = System.getProperty("microedition.locale");
        return loadLocale(microeditionLocale);
    }

    /**
     * Example: locale en-US tries messages_en_US.properties, then messages_en.properties, then
     * messages.properties, all under /com/lm/gc/. A null or one-character locale goes straight to
     * the base file. Returns false when no resource is found or reading throws.
     */
    public static boolean loadLocale(String locale) {
        InputStream stream = null;
        // Resources are looked up through the runtime's class; a path starting with a slash
        // resolves from the root of the application JAR.
        Class runtimeType = Runtime.getRuntime().getClass();
        try {
            if (locale != null && locale.length() > 1) {
                int dotPosition = "/com/lm/gc/messages.properties".lastIndexOf('.');
                String rootName = "/com/lm/gc/messages.properties".substring(0, dotPosition);
                String fileExtension = "/com/lm/gc/messages.properties".substring(dotPosition);
                String properLocale = locale.replace('-', '_');
                stream = runtimeType.getResourceAsStream(rootName + "_" + properLocale + fileExtension);
                if (stream == null) {
                    stream = runtimeType.getResourceAsStream(rootName + "_"
                            + properLocale.substring(0, 2) + fileExtension);
                }
            }
            if (stream == null) {
                stream = runtimeType.getResourceAsStream("/com/lm/gc/messages.properties");
            }
            if (stream == null) {
                errorMessage = "Error when initializing localization support, reason: No messages found";
                return false;
            }
            messages = new Hashtable();
            loadProperties(stream);
            return true;
        } catch (Exception ex) {
            errorMessage = "Error when initializing localization support, reason: " + ex.getMessage();
            return false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    public static String getError() {
        return errorMessage;
    }    

    public static final String get(String key) {
        return format(key, null);
    }

    /**
     * Text outside braces is copied; each outermost {...} is replaced by formatArgument on its
     * contents, and nested braces only change the depth. Example: Pay {0} of {1} with args {5,
     * EUR} gives Pay 5 of EUR, while {x}, or {3} with two args, gives ???.
     */
    public static final String format(String key, Object[] args) {
        int length;
        int previousStart;
        int closingPosition;
        int braceCount;
        StringBuffer result;
        String raw;
        if (messages == null) {
            if (!initFromSystemLocale()) {
                return "???";
            }
        }
        result = new StringBuffer();
        if ((raw = ((String) messages.get(key))) == null) {
            return "???";
        }
        length = raw.length();
        closingPosition = -1;
        previousStart = 0;
        braceCount = 0;
        for (int j = 0; j < length; j++) {
            if (raw.charAt(j) == '{') {
                braceCount++;
                if (braceCount == 1) {
                    closingPosition = j;
                    result.append(raw.substring(previousStart, j));
                    previousStart = j;
                }
            }
            if (raw.charAt(j) == '}') {
                if (braceCount == 1) {
                    result.append(formatArgument(raw.substring(closingPosition + 1, j), args));
                    closingPosition = -1;
                    previousStart = j + 1;
                }
                braceCount--;
            }
        }
        // An unclosed brace takes the rest of the string as its argument; for example, Total {0
        // gives Total followed by argument 0.
        if (braceCount > 0) {
            result.append(formatArgument(raw.substring(closingPosition + 1), args));
        } else {
            result.append(raw.substring(previousStart));
        }
        return result.toString();
    }

    /**
     * Follows the properties file format: blank lines and lines that start with # or ! are
     * skipped, and each other line, joined with its continuations, gives one key and value. A
     * repeated key overwrites the earlier value.
     */
    private static synchronized void loadProperties(InputStream in) throws IOException {
        String line;
        int propLen;
        InputStreamReader streamReader = new InputStreamReader(in);
        afterCr = false;
        while ((line = readLine(streamReader)) != null) {
            int nonSpaceCharPosition;
            char currentChar;
            if (line.length() <= 0) {
                continue;
            }
            propLen = line.length();
            int currentCharIndex = 0;
            while (currentCharIndex < propLen
                    && " \t\r\n\f".indexOf(line.charAt(currentCharIndex)) != -1) {
                currentCharIndex++;
            }
            if (currentCharIndex == propLen) {
                continue;
            }
            if (((currentChar = line.charAt(currentCharIndex)) != '#'
                    && currentChar != '!')) {
                // the key starts after the leading whitespace of the first line
                int keyStart = currentCharIndex;
                // While the line ends in an odd number of backslashes, the last backslash is
                // dropped and the next line, minus its leading whitespace, is appended. At end of
                // input an empty string is appended, which leaves an even count and ends the loop.
                while (isLineContinued(line)) {
                    String nextLine;
                    if ((nextLine = readLine(streamReader)) == null) {
                        nextLine = "";
                    }
                    String loppedLine = line.substring(0, propLen - 1);
                    for (currentCharIndex = 0;
                            currentCharIndex < nextLine.length()
                            && " \t\r\n\f".indexOf(nextLine.charAt(currentCharIndex)) != -1;
                            currentCharIndex++);
                    nextLine = nextLine.substring(currentCharIndex, nextLine.length());
                    line = loppedLine + nextLine;
                    propLen = line.length();
                }
                currentCharIndex = keyStart;
                // The key runs to the first unescaped =, :, or whitespace; a backslash skips the
                // character after it, so a\=b=c gives key a=b after unescape and value c.
                while (currentCharIndex < propLen) {
                    if ((currentChar = line.charAt(currentCharIndex)) == '\\') {
                        currentCharIndex++;
                    } else if ("=: \t\r\n\f".indexOf(currentChar) != -1) {
                        break;
                    }
                    currentCharIndex++;
                }
                // Skips whitespace, at most one = or :, then whitespace again, so k = v, k:v and k
                // v all give value v.
                nonSpaceCharPosition = currentCharIndex;
                while (nonSpaceCharPosition < propLen
                        && " \t\r\n\f".indexOf(line.charAt(nonSpaceCharPosition)) != -1) {
                    nonSpaceCharPosition++;
                }
                if (nonSpaceCharPosition < propLen) {
                    currentChar = line.charAt(nonSpaceCharPosition);
                    if ("=:".indexOf(currentChar) != -1) {
                        nonSpaceCharPosition++;
                    }
                }
                while (nonSpaceCharPosition < propLen
                        && " \t\r\n\f".indexOf(line.charAt(nonSpaceCharPosition)) != -1) {
                    nonSpaceCharPosition++;
                }
                String currentKey = line.substring(keyStart, currentCharIndex);
                // A line that holds only a key gives an empty value.
                String currentElement = currentCharIndex < propLen ? line.substring(nonSpaceCharPosition,
                        propLen) : "";
                currentKey = unescape(currentKey);
                currentElement = unescape(currentElement);
                messages.put(currentKey, currentElement);
            }
        }
    }

    /**
     * Returns one line without its terminator and treats \r, \n and \r\n each as a single line
     * end; afterCr drops the \n of a \r\n pair even when the pair is split across calls. Returns
     * an empty string for an empty line and null only at end of input with nothing read, so a
     * final line without a terminator is still returned.
     */
    private static String readLine(InputStreamReader streamReader) throws IOException {
        int current;
        StringBuffer output = new StringBuffer("");
        while ((current = streamReader.read()) != -1) {
            if (afterCr && (char) current == '\n') {
                afterCr = false;
                continue;
            }
            afterCr = false;
            if ((char) current == '\r' || (char) current == '\n') {
                afterCr = (char) current == '\r';
                return output.toString();
            }
            output.append((char) current);
        }
        if (output.length() > 0) {
            return output.toString();
        }
        return null;
    }

    /**
     * A line ending in one backslash continues; one ending in two does not, because the pair is an
     * escaped backslash.
     */
    private static boolean isLineContinued(String line) {
        int currentIndex = line.length() - 1;
        int slashCount = 0;
        // count the trailing backslashes only
        while (currentIndex >= 0 && line.charAt(currentIndex--) == '\\') {
            slashCount++;
        }
        if (slashCount % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static String unescape(String string) {
        int length = string.length();
        int index = 0;
        StringBuffer output = new StringBuffer(length);
        while (index < length) {
            char ch = string.charAt(index++);
            if (ch != '\\') {
                output.append(ch);
                continue;
            }
            ch = string.charAt(index++);
            if (ch != 'u') {
                if (ch == 't') {
                    ch = '\t';
                } else if (ch == 'r') {
                    ch = '\r';
                } else if (ch == 'n') {
                    ch = '\n';
                } else if (ch == 'f') {
                    ch = '\f';
                }
                output.append(ch);
                continue;
            }
            int code = 0;
            for (int i = 0; i < 4; i++) {
                ch = string.charAt(index++);
                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        code = (code << 4) + ch - '0';
                        break;
                    case 'a':
                    case 'b':
                    case 'c':
                    case 'd':
                    case 'e':
                    case 'f':
                        code = (code << 4) + 10 + ch - 'a';
                        break;
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                        code = (code << 4) + 10 + ch - 'A';
                        break;
                    default:
                        return "???";
                }
            }
            output.append((char) code);
        }
        return output.toString();
    }

    /**
     * Returns the string form of args[n] when the placeholder text is a decimal index within range
     * and that entry is not null; anything else, including a null args array, gives ???.
     */
    private static String formatArgument(String argument, Object[] args) {
        int number;
        try {
            if (args == null || (number = Integer.parseInt(argument)) < 0 || number >= args.length
                    || args[number] == null) {
                return "???";
            }
            return args[number].toString();
        } catch (NumberFormatException ex) {
            return "???";
        }
    }
}
