/*
 * Joins text and a number into one string; for example ("retry ", 3) gives "retry 3".
 */
package format;

public final class TextFormat {
    public static String join(String text, int number) {
        return text + number;
    }
}
