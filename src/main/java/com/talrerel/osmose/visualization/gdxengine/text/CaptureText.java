package com.talrerel.osmose.visualization.gdxengine.text;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.style.Styles;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The text drawn over a screenshot: rows (one per furniture, by index) of titles, subtitles,
 * descriptions and details, a date, and a plain overlay text.
 */
public final class CaptureText {
  /** The kinds of line a row holds. */
  public enum Section {
    TITLE, SUBTITLE, DESCRIPTION, DETAILS
  }

  /** The colour variants of the screenshot's marks (POI icons). */
  public static final class ColorMap {
    public static final int BLACK = 0;
    public static final int GREEN = 1;

    private ColorMap() {
    }
  }

  /** Each section's lines, by row index. */
  public final Map<Section, Map<Integer, ArrayList<String>>> sections = new EnumMap<>(Section.class);
  /** Whether the text block is drawn over the screenshot. */
  public boolean overlayVisible;
  /** The plain text drawn when the block is not. */
  public String overlayText = "";
  public String date = "";
  /** Whether a header (a title) is set, drawn in the header colour. */
  public boolean hasHeader;
  /** Whether any line is set. */
  public boolean hasContent;
  public Color color = Styles.HEADER_COLOR;

  public CaptureText() {
    for (final Section section : Section.values()) {
      sections.put(section, new TreeMap<Integer, ArrayList<String>>());
    }
  }

  /** Sets the title of the row (replacing its previous one). */
  public void setTitle(final int row, final String title) {
    set(Section.TITLE, row, title);
    hasHeader = true;
  }

  /** Sets the subtitle of the row (replacing its previous one). */
  public void setSubtitle(final int row, final String subtitle) {
    set(Section.SUBTITLE, row, subtitle);
  }

  public void addDescription(final int row, final String description) {
    add(Section.DESCRIPTION, row, description);
  }

  /** Adds a detail line under the row's previous ones. */
  public void addDetail(final int row, final String detail) {
    add(Section.DETAILS, row, detail);
  }

  private void set(final Section section, final int row, final String text) {
    final ArrayList<String> lines = new ArrayList<>();
    lines.add(text);
    sections.get(section).put(row, lines);
    hasContent = true;
  }

  private void add(final Section section, final int row, final String text) {
    ArrayList<String> lines = sections.get(section).get(row);
    if (lines == null) {
      lines = new ArrayList<>();
      sections.get(section).put(row, lines);
    }
    lines.add(text);
    hasContent = true;
  }
}
