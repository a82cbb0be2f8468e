package com.talrerel.osmose.core.tools;

/**
 * Text helpers.
 */
public final class TextTools {
  private TextTools() {}

  /**
   * @return the text with every character that is not a letter, a digit, '.', '-' or '_' replaced
   *     by '_', so it can name a file or a directory
   */
  public static String toFileSystemCompatibleString(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '.' || c == '-' || c == '_';
      result.append(plain ? c : '_');
    }
    return result.toString();
  }
}
