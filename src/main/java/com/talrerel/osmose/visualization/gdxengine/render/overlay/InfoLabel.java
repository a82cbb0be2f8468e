/*
 * Builds a text label from a CaptureText, laid out as stacked details, description, subtitle and
 * title lines drawn with four fonts sized for the current screen class. The constructor takes the
 * label out of the renderer's object list, creates the fonts and sets the paddings. setInfo then
 * stores the text and calls dispose2, which rebuilds every line through the TextRenderer helpers.
 * The fonts belong to this label and are freed in dispose once construction has finished.
 */
package com.talrerel.osmose.visualization.gdxengine.render.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.style.Styles;
import com.talrerel.osmose.visualization.gdxengine.text.CaptureText;
import com.talrerel.osmose.visualization.gdxengine.text.CaptureUtils;
import com.talrerel.osmose.visualization.gdxengine.text.FontParameters;

import java.util.ArrayList;
import java.util.Map;

public final class InfoLabel extends TextRenderer {
	/**
	 * Starts true so that the dispose triggered by removeObject in the constructor returns early,
	 * before any font exists; the constructor clears it right afterwards.
	 */
	private boolean inactive = true;
	private final BitmapFont titleFont;
	private final BitmapFont subtitleFont;
	private final BitmapFont descriptionFont;
	private final BitmapFont detailsFont;
	private final int titleGap;
	private CaptureText info;

	public InfoLabel() {
		// The RenderObject constructor has already added this label to the shared list. Removing
		// it here keeps the renderer from updating and drawing it, and the dispose that
		// removeObject calls does nothing because inactive is still true.
		SceneRenderer.getInstance().removeObject(this);
		inactive = false;
		// Four generators on one font file, one per font; each is disposed at the end, once its
		// font has been generated.
		final FreeTypeFontGenerator titlesGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));
		final FreeTypeFontGenerator subtitlesGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));
		final FreeTypeFontGenerator descriptionFGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));
		final FreeTypeFontGenerator detailsFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Regular.ttf"));

		// The first FontParameters argument, the title gap and the paddings depend on the screen
		// class. MEDIUM and the default share fonts but swap the values of titleGap and paddingX,
		// while RETINA_PRO and TABLET share the largest values.
		switch (Launcher3D.screenSize) {

		case MEDIUM:
			titleFont = titlesGenerator.generateFont(FontParameters.create(15, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(13, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(12, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(11, Color.BLACK, 0, null));

			titleGap = 15;
			paddingX = 12;
			paddingY = 10;
			break;
		case HIGH:
			titleFont = titlesGenerator.generateFont(FontParameters.create(15, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(13, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(12, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(11, Color.BLACK, 0, null));

			titleGap = 12;
			paddingX = 15;
			paddingY = 10;
			break;
		case RETINA:
			titleFont = titlesGenerator.generateFont(FontParameters.create(22, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(18, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(15, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(14, Color.BLACK, 0, null));

			titleGap = 15;
			paddingX = 15;
			paddingY = 10;
			break;
		case RETINA_HP_MAX:
			titleFont = titlesGenerator.generateFont(FontParameters.create(32, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(26, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(24, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(22, Color.BLACK, 0, null));

			titleGap = 20;
			paddingX = 15;
			paddingY = 10;
			break;
		case RETINA_PRO:
		case TABLET:
			titleFont = titlesGenerator.generateFont(FontParameters.create(42, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(36, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(34, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(30, Color.BLACK, 0, null));

			titleGap = 25;
			paddingX = 15;
			paddingY = 10;
			break;
		default:
			titleFont = titlesGenerator.generateFont(FontParameters.create(15, Color.BLACK, 0, null));
			subtitleFont = subtitlesGenerator.generateFont(FontParameters.create(13, Color.BLACK, 0, null));
			descriptionFont = descriptionFGenerator.generateFont(FontParameters.create(12, Color.BLACK, 0, null));
			detailsFont = detailsFontGenerator.generateFont(FontParameters.create(11, Color.BLACK, 0, null));

			titleGap = 12;
			paddingX = 15;
			paddingY = 10;
			break;
		}

		titlesGenerator.dispose();
		subtitlesGenerator.dispose();
		descriptionFGenerator.dispose();
		detailsFontGenerator.dispose();
	}

	/**
	 * dispose2 reads all four sections from info, so info must be set before it runs.
	 */
	public void setInfo(final CaptureText infoText) {
		info = infoText;
		dispose2();
	}

	@Override
	public void dispose2() {
		super.dispose2();

		// All four sections must be present in info.sections, or the keySet calls below throw.
		final Map<Integer, ArrayList<String>> title = info.sections.get(CaptureText.Section.TITLE);
		final Map<Integer, ArrayList<String>> subtitle = info.sections.get(CaptureText.Section.SUBTITLE);
		final Map<Integer, ArrayList<String>> description = info.sections.get(CaptureText.Section.DESCRIPTION);
		final Map<Integer, ArrayList<String>> details = info.sections.get(CaptureText.Section.DETAILS);
		// Highest key across all four sections. The loop walks keys from this value down to 0, so
		// negative keys are never laid out.
		final int max = Math.max(CaptureUtils.maxKey(title.keySet()),
				Math.max(CaptureUtils.maxKey(subtitle.keySet()),
						Math.max(CaptureUtils.maxKey(description.keySet()), CaptureUtils.maxKey(details.keySet()))));
		// getHeight returns an int, so this is integer division before the float conversion: a
		// height of 1085 pixels gives 108, not 108.5.
		final float h = Gdx.graphics.getHeight() / 10;
		// Running vertical offset, starting at paddingX. Each line goes at h plus this offset, and
		// the offset then grows by the line height returned as dim[1].
		int y = paddingX;
		int index = 0;
		float before;

		initBounds(h);

		// Within one key the order is details, description, a separator, subtitles and then
		// titles. For example, with y at 15, a 14-high details line goes at h + 15 and y becomes
		// 29. The separator adds 3 to make 32, and a 20-high title goes at h + 32, leaving y at
		// 52.
		for (int i = max; i >= 0; i--) {
			final ArrayList<String> __details = details.get(i);
			final ArrayList<String> __description = description.get(i);
			final ArrayList<String> __subtitle = subtitle.get(i);
			final ArrayList<String> __title = title.get(i);

			if (__details != null) {
				for (final String part : __details) {
					before = y;
					final float[] dim = addLine(index++, 75, h + before, part, detailsFont);
					y += dim[1];
				}
			}
			if (__description != null) {
				for (final String part : __description) {
					before = y;
					final float[] dim = addLine(index++, 75, h + before, part, descriptionFont);
					y += dim[1];
				}
			}

			// add a separator
			if (__title != null || __subtitle != null) {
				// The separator takes a slot in index and 3 units of height, and it appears only
				// when the key has a title or a subtitle.
				index++;
				y += 3;
				addLine();
			}
			if (__subtitle != null) {
				for (final String part : __subtitle) {
					before = y;
					final float[] dim = addLine(index++, 75, h + before, part, subtitleFont);
					// Each subtitle line gets 3 extra units of spacing.
					y += dim[1] + 3;
				}
			}
			if (__title != null) {
				for (final String part : __title) {
					before = y;
					final float[] dim = addLine(index++, 75, h + before, part, titleFont);
					y += dim[1];
				}
			}
		}

		setColor(Styles.DEFAULT_COLOR);
		// With a header, titleGap is used as the font size, and the header color is applied
		// between enabling and disabling the border.
		if (info.hasHeader) {
			setFontSize(titleGap);
			enableBorder();
			setColor(info.color);
			disableBorder();
		}
		addLine();

		// Without content the bounds are reset and setOffset is skipped.
		if (!info.hasContent) {
			resetBounds();
			return;
		}

		setOffset(0, paddingY);
	}

	@Override
	public void dispose() {
		// Guards the dispose that runs during construction, when the fonts are still unassigned.
		if (inactive)
			return;
		super.dispose();
		titleFont.dispose();
		subtitleFont.dispose();
		descriptionFont.dispose();
		detailsFont.dispose();
	}

}
