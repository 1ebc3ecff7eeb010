package com.zennovio.applets.designer.batch;

import tornetro.lib.AImage;
import tornetro.lib.ATools;
import com.zennovio.model.applet.Applet;
import com.zennovio.model.applet.AppletContext;
import com.zennovio.model.applet.CellFocusListener;
import com.zennovio.model.applet.ProcessListener;
import java.awt.CardLayout;
import java.awt.Dimension;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;

/**
 * Settings panel whose sliders and text fields mirror each other. The processChangeEvents flag
 * stops the programmatic updates on one side from being echoed back to the other.
 */
public class BatchDesigner extends javax.swing.JPanel implements Applet, ProcessListener, CellFocusListener {
	private AppletContext context;
	private boolean processChangeEvents = true;
	private Link imageSource = new Link("A1");
    private javax.swing.JLabel jLabelCropCommonPerc;
	private javax.swing.JSlider jSliderGamma;
	private javax.swing.JTextField jTextFieldCropCommon;
    private javax.swing.JTextField jTextFieldAngle;
    private javax.swing.JSlider jSliderResizeProp;
    private javax.swing.JRadioButton jRadioButtonResizePixels;
    private javax.swing.JLabel jLabelJPEGQuality;
    private javax.swing.JLabel jLabelCropRightPerc;
    private javax.swing.JTextField jTextFieldResizeHeightPx;
    private javax.swing.JLabel jLabelCropTopPerc;
    private javax.swing.JTextField jTextFieldResizeHeight;
    private javax.swing.JRadioButton jRadioButtonResizeFit;
    private javax.swing.JLabel jLabelResizePadder;
    private javax.swing.JSlider jSliderAngle;
    private javax.swing.JPanel jPanelResizeControls_Cards;
    private javax.swing.JSlider jSliderResizeHeight;
    private javax.swing.JLabel jLabelCropLeftPerc;
    private javax.swing.JTextField jTextFieldGamma;
    private javax.swing.JTextField jTextFieldResizeProp;
    private javax.swing.JTextField jTextFieldCropBottom;
    private javax.swing.JTextField jTextFieldCropRight;
    private javax.swing.JTextField jTextFieldJPEGQuality;
    private javax.swing.JSlider jSliderResizeHeightPx;
    private javax.swing.JRadioButton jRadioButtonResizePercents;
    private javax.swing.JSlider jSliderCropLeft;
    private javax.swing.JSlider jSliderResizeWidth;
    private javax.swing.JLabel jLabelCropBottomPerc;
    private javax.swing.JRadioButton jRadioButtonCropPixels;
    private javax.swing.JSlider jSliderSmoothenAperture;
    private javax.swing.JTextField jTextFieldCropTop;
    private javax.swing.JSlider jSliderJPEGQuality;
    private javax.swing.JSlider jSliderCropRight;
    private javax.swing.JSlider jSliderResizeWidthPx;
    private javax.swing.JTextField jTextFieldResizeWidthPx;
    private javax.swing.JSlider jSliderCropCommon;
    private javax.swing.JSlider jSliderCropTop;
    private javax.swing.JSlider jSliderCropBottom;
    private javax.swing.JTextField jTextFieldResizeWidth;
    private javax.swing.JTextField jTextFieldCropLeft;
    private javax.swing.JTextField jTextFieldSmoothenAperture;
    private javax.swing.JCheckBox jCheckBoxFixedWidth;
    private javax.swing.JCheckBox jCheckBoxFixedHeight;
    private javax.swing.JRadioButton jRadioButtonCropPercents;

    /**
     * Falls back first to argDefaults and then to defaultValue when the stored value is not a
     * String.
     */
    private String getArgString(Link imageSource, int ind, int arg, String defaultValue) {
        Object v = context.getFuncArgAt(imageSource, argNames[ind][arg]);
        if (!(v instanceof String)) {
            v = argDefaults[ind][arg];
        }
        return v instanceof String ? (String) v : defaultValue;
    }
    
    /**
     * Any parse failure, including null input, returns NaN or 0 depending on NaNAllowed.
     */
    private float getFloatValue(String s, boolean NaNAllowed) {
        float v = NaNAllowed ? Float.NaN : 0.0f;
        try {
            v = Float.parseFloat(s);
        } catch (Throwable e) {
			e.printStackTrace();
        }
        return v;
    }
    
    /**
     * ind picks the group (0 crop, 1 resize, 2 angle, 5 gamma, 8 smoothen aperture, 10 with par 7
     * JPEG quality). Any other pair leaves s null and returns the default.
     */
    private float getParam(int ind, int par, boolean NaNAllowed) {
        String s = null;
        switch (ind) {
            case 0:
                switch (par) {
                    case 0: s = jTextFieldCropLeft.getText(); break;
                    case 1: s = jTextFieldCropRight.getText(); break;
                    case 2: s = jTextFieldCropTop.getText(); break;
                    case 3: s = jTextFieldCropBottom.getText(); break;
                    case 4: s = jTextFieldCropCommon.getText(); break;
                }
                break;
            case 1:
                switch (par) {
                    case 0: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeWidth.getText() : jTextFieldResizeWidthPx.getText(); break;
                    case 1: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeHeight.getText() : jTextFieldResizeHeightPx.getText(); break;
                    // Pixel mode has no proportional field, which gives NaN or 0.
                    case 2: s = jRadioButtonResizePercents.isSelected() ? jTextFieldResizeProp.getText() : null; break;
                }
                break;
            case 2:
                s = jTextFieldAngle.getText();
                break;
            case 5:
                s = jTextFieldGamma.getText();
                break;
            case 8:
                s = jTextFieldSmoothenAperture.getText();
                break;
            case 10:
                switch (par) {
                    case 7: s = jTextFieldJPEGQuality.getText(); break;
                }
                break;
        }
        return getFloatValue(s, NaNAllowed);
    }
    
    /**
     * unitType 1 means percents and anything else means pixels. When needAutoCrop is set, values
     * still written in the old unit are converted using the current image size. Sliders hold
     * tenths of the value.
     */
    private void assignCropUnits(int unitType, boolean changeButton, boolean needAutoCrop) {
		// The outer flag is saved and restored in finally, so nested calls and exceptions leave it
		// as it was.
		final boolean save = processChangeEvents;
		try {
			processChangeEvents = false;

			String caption = "";
			if (unitType == 1) {
				if (changeButton) {
					jRadioButtonCropPercents.setSelected(true);
				}
				caption = "%";
			} else {
				if (changeButton) {
					jRadioButtonCropPixels.setSelected(true);
				}
			}
			// The common slider tops out at 50.0% in percents or 100 px in pixels, both counted in
			// tenths.
			jSliderCropCommon.setMaximum(unitType == 1 ? 500 : 1000);
			jLabelCropLeftPerc.setText(caption);
			jLabelCropLeftPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropRightPerc.setText(caption);
			jLabelCropRightPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropTopPerc.setText(caption);
			jLabelCropTopPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropBottomPerc.setText(caption);
			jLabelCropBottomPerc.setPreferredSize(new Dimension(11, 16));
			jLabelCropCommonPerc.setText(caption);
			jLabelCropCommonPerc.setPreferredSize(new Dimension(11, 16));

			// The image is read only when a conversion is requested; otherwise only captions and
			// ranges change. An XML string is turned into the image only for the class "AImage". A
			// failed cast leaves the values unconverted.
			Object imgData = needAutoCrop ? context.getValueAt(imageSource) : null;
			if (imgData instanceof String) {
				TypeCast cast = TypeCast.createFromXml((String) imgData);
				if (cast != null && "AImage".equals(cast.getClassName())) {
					try {
						imgData = cast.getObject(context.getASysEnv());
					} catch (Throwable e) {
						e.printStackTrace();
						imgData = null;
					}
				}
			}
			if (imgData instanceof AImage) {
				int imgWidth = ((AImage) imgData).getWidth();
				int imgHeight = ((AImage) imgData).getHeight();
				// With NaN not allowed, unparsable fields count as 0.
				float l = getParam(0, 0, false);
				float r = getParam(0, 1, false);
				float t = getParam(0, 2, false);
				float b = getParam(0, 3, false);
				switch (unitType) {
					case 0: {
						// The fields still hold percents. For example, 12.5% of an 800 px width is
						// 100 px, slider 1000.
						int cl = Math.round(imgWidth * l * 0.01f);
						int cr = Math.round(imgWidth * r * 0.01f);
						int ct = Math.round(imgHeight * t * 0.01f);
						int cb = Math.round(imgHeight * b * 0.01f);
						// Integer division: the common value truncates the average of the four
						// sides.
						int cc = (cl + cr + ct + cb) / 4;

						jSliderCropLeft.setValue(cl * 10);
						jTextFieldCropLeft.setText("" + cl);
						jSliderCropRight.setValue(cr * 10);
						jTextFieldCropRight.setText("" + cr);
						jSliderCropTop.setValue(ct * 10);
						jTextFieldCropTop.setText("" + ct);
						jSliderCropBottom.setValue(cb * 10);
						jTextFieldCropBottom.setText("" + cb);
						jSliderCropCommon.setValue(cc * 10);
						jTextFieldCropCommon.setText("" + cc);
						break;
					}
					case 1: {
						// The fields still hold pixels. For example, 100 px of an 800 px width
						// becomes 12.5%, slider 125.
						l *= 100.0f / imgWidth;
						r *= 100.0f / imgWidth;
						t *= 100.0f / imgHeight;
						b *= 100.0f / imgHeight;
						float cc = (l + r + t + b) / 4.0f;
						jSliderCropLeft.setValue(Math.round(l * 10.0f));
						jTextFieldCropLeft.setText(ATools.toS(l, 1));
						jSliderCropRight.setValue(Math.round(r * 10.0f));
						jTextFieldCropRight.setText(ATools.toS(r, 1));
						jSliderCropTop.setValue(Math.round(t * 10.0f));
						jTextFieldCropTop.setText(ATools.toS(t, 1));
						jSliderCropBottom.setValue(Math.round(b * 10.0f));
						jTextFieldCropBottom.setText(ATools.toS(b, 1));
						jSliderCropCommon.setValue(Math.round(cc * 10.0f));
						jTextFieldCropCommon.setText(ATools.toS(cc, 1));
						break;
					}
					default: {
						break;
					}
				}
			}
		} finally {
			processChangeEvents = save;
		}
    }

    /**
     * Pushes a typed value to its slider. Text that does not parse yet (NaN) is ignored, so
     * partial input is not overwritten.
     */
    private void onChangeParam(int ind, int par) {
        if (!processChangeEvents) {
            return;
        }
        float fv = getParam(ind, par, true);
        if (Float.isNaN(fv)) {
            return;
        }
        processChangeEvents = false;
        int iv = -1;
        switch (ind) {
            case 0:
                // Crop sliders hold tenths: 12.5 becomes 125.
                iv = Math.round(fv * 10.0f);
                switch (par) {
                    case 4:
                        // The common value is copied to all four sides, with one decimal in
                        // percents or a rounded integer in pixels. The common text itself is left
                        // as typed.
                        String s = jRadioButtonCropPercents.isSelected() ? ATools.toS(fv, 1) : Integer.toString(Math.round(fv));
                        jSliderCropLeft.setValue(iv);
                        jTextFieldCropLeft.setText(s);
                        jSliderCropRight.setValue(iv);
                        jTextFieldCropRight.setText(s);
                        jSliderCropTop.setValue(iv);
                        jTextFieldCropTop.setText(s);
                        jSliderCropBottom.setValue(iv);
                        jTextFieldCropBottom.setText(s);
                        jSliderCropCommon.setValue(iv);
                        break;
                    case 0:
                        jSliderCropLeft.setValue(iv);
                        break;
                    case 1:
                        jSliderCropRight.setValue(iv);
                        break;
                    case 2:
                        jSliderCropTop.setValue(iv);
                        break;
                    case 3:
                        jSliderCropBottom.setValue(iv);
                        break;
                }
                // Events are re-enabled before clamping, so the slider changes made below are not
                // suppressed.
                processChangeEvents = true;
                // In percents, two opposite sides may together crop at most 100% (1000 tenths), so
                // the other side is reduced. For example, with left 70% (700), a right of 40%
                // (400) becomes 300. Pixel crops are not clamped.
                if (jRadioButtonCropPercents.isSelected()) {
                    switch (par) {
                        case 0:
                            if (jSliderCropRight.getValue() > 1000 - jSliderCropLeft.getValue()) {
                                jSliderCropRight.setValue(1000 - jSliderCropLeft.getValue());
                            }
                            break;
                        case 1:
                            if (jSliderCropLeft.getValue() > 1000 - jSliderCropRight.getValue()) {
                                jSliderCropLeft.setValue(1000 - jSliderCropRight.getValue());
                            }
                            break;
                        case 2:
                            if (jSliderCropBottom.getValue() > 1000 - jSliderCropTop.getValue()) {
                                jSliderCropBottom.setValue(1000 - jSliderCropTop.getValue());
                            }
                            break;
                        case 3:
                            if (jSliderCropTop.getValue() > 1000 - jSliderCropBottom.getValue()) {
                                jSliderCropTop.setValue(1000 - jSliderCropBottom.getValue());
                            }
                            break;
                    }
                }
                break;
            case 1:
                if (jRadioButtonResizePercents.isSelected()) {
                    // iv is the whole percent shown in the text fields and sv is the slider
                    // position: 25% gives 50, 100% gives 100, 400% gives 200. A negative percent
                    // yields NaN and so position 0.
                    iv = Math.round(fv);
                    // percent sliders use a square-root scale
                    int sv = (int) Math.round(100.0 * Math.sqrt(fv * 0.01));
                    switch (par) {
                        case 0:
                            jSliderResizeWidth.setValue(sv);
                            break;
                        case 1:
                            jSliderResizeHeight.setValue(sv);
                            break;
                        // Proportional resize sets width and height to the same percentage.
                        case 2:
                            jSliderResizeWidth.setValue(sv);
                            jTextFieldResizeWidth.setText(Integer.toString(iv));
                            jSliderResizeHeight.setValue(sv);
                            jTextFieldResizeHeight.setText(Integer.toString(iv));
                            jSliderResizeProp.setValue(sv);
                            break;
                    }
                } else {
                    // Pixel mode has no proportional control, so par 2 does nothing here.
                    switch (par) {
                        case 0:
                            jSliderResizeWidthPx.setValue(Math.round(fv));
                            break;
                        case 1:
                            jSliderResizeHeightPx.setValue(Math.round(fv));
                            break;
                    }
                }
                break;
            case 2:
                jSliderAngle.setValue(Math.round(fv));
                break;
            case 5:
                // The gamma slider is logarithmic, 20*log10(gamma): 2 gives 6, 0.5 gives -6, 10
                // gives 20. Zero or negative gamma rounds to position 0, the same as gamma 1.
                jSliderGamma.setValue((int) Math.round(20.0 * Math.log(fv) / Math.log(10.0)));
                break;
            case 8:
                jSliderSmoothenAperture.setValue(Math.round(fv));
                break;
            case 10:
                switch (par) {
                    case 7:
                        jSliderJPEGQuality.setValue(Math.round(fv));
                        break;
                }
                break;
        }
        processChangeEvents = true;
    }

    /**
     * unitType 1 selects the percent card and anything else the pixel card, including fit mode.
     * Fit mode hides the fixed-width and fixed-height checkboxes.
     */
    private void assignResizeControls(int unitType, boolean changeButton, boolean needAutoResize, boolean fitRect) {
		final boolean save = processChangeEvents;
		try {
			processChangeEvents = false;
			String caption = "";
			if (changeButton) {
				if (unitType == 1) {
					jRadioButtonResizePercents.setSelected(true);
				} else if (fitRect) {
					jRadioButtonResizeFit.setSelected(true);
				} else {
					jRadioButtonResizePixels.setSelected(true);
				}
			}
			Object imgData = needAutoResize ? context.getValueAt(imageSource) : null;
			if (imgData instanceof String) {
				TypeCast cast = TypeCast.createFromXml((String) imgData);
				if (cast != null && "AImage".equals(cast.getClassName())) {
					try {
						imgData = cast.getObject(context.getASysEnv());
					} catch (Throwable e) {
						e.printStackTrace();
						imgData = null;
					}
				}
			}
			if (imgData instanceof AImage) {
				int imgWidth = ((AImage) imgData).getWidth();
				int imgHeight = ((AImage) imgData).getHeight();
				float rw = Float.NaN;
				float rh = Float.NaN;
				switch (unitType) {
					case 0: {
						rw = getFloatValue(jTextFieldResizeWidth.getText(), false);
						rh = getFloatValue(jTextFieldResizeHeight.getText(), false);
						// Percents to pixels: 50% of 1024 px is 512.
						int rwi = Math.round(imgWidth * rw * 0.01f);
						int rhi = Math.round(imgHeight * rh * 0.01f);
						jSliderResizeWidthPx.setValue(rwi);
						jTextFieldResizeWidthPx.setText("" + rwi);
						jSliderResizeHeightPx.setValue(rhi);
						jTextFieldResizeHeightPx.setText("" + rhi);
						break;

					}
					case 1: {
						// Pixels to percents: 512 of 1024 is 50%, slider sqrt(0.5)*100 = 71. The
						// proportional value is the mean of the width and height percents.
						rw = getFloatValue(jTextFieldResizeWidthPx.getText(), false) * 100.0f / imgWidth;
						rh = getFloatValue(jTextFieldResizeHeightPx.getText(), false) * 100.0f / imgHeight;
						float rp = (rw + rh) / 2.0f;
						jSliderResizeWidth.setValue((int) Math.round(100.0 * Math.sqrt(rw * 0.01)));
						jTextFieldResizeWidth.setText(Integer.toString(Math.round(rw)));
						jSliderResizeHeight.setValue((int) Math.round(100.0 * Math.sqrt(rh * 0.01)));
						jTextFieldResizeHeight.setText(Integer.toString(Math.round(rh)));
						jSliderResizeProp.setValue((int) Math.round(100.0 * Math.sqrt(rp * 0.01)));
						jTextFieldResizeProp.setText(Integer.toString(Math.round(rp)));
						break;
					}
				}
			}
			String cardName = null;
			if (unitType == 1) {
				cardName = "resize_percents";
			} else {
				cardName = "resize_pixels";
			}
			// Sized from the checkboxes while they are still shown. In fit mode the size from the
			// last non-fit call stays.
			if (!fitRect) {
				Dimension d = new Dimension(Math.max(jCheckBoxFixedWidth.getSize().width,
						jCheckBoxFixedHeight.getSize().width), 1);
				jLabelResizePadder.setPreferredSize(d);
				jLabelResizePadder.setMinimumSize(d);
				jLabelResizePadder.setMaximumSize(d);
			}
			jCheckBoxFixedWidth.setVisible(!fitRect);
			jCheckBoxFixedHeight.setVisible(!fitRect);

			((CardLayout) jPanelResizeControls_Cards.getLayout()).show(jPanelResizeControls_Cards, cardName);
		} finally {
			processChangeEvents = save;
		}
    }

    /**
     * In pixel mode each dimension is editable only when its fixed checkbox is ticked. In every
     * other mode both are editable.
     */
    private void enableResizeControls() {
        boolean enable = jRadioButtonResizePixels.isSelected() ? jCheckBoxFixedWidth.isSelected() : true;
        jSliderResizeWidthPx.setEnabled(enable);
        jTextFieldResizeWidthPx.setEnabled(enable);
        enable = jRadioButtonResizePixels.isSelected() ? jCheckBoxFixedHeight.isSelected() : true;
        jSliderResizeHeightPx.setEnabled(enable);
        jTextFieldResizeHeightPx.setEnabled(enable);
    }

    private void assignFileFormat(String value) {
        // JPEG quality applies only to "jpg" or "jpeg" in any case. A null value disables it.
        boolean enable = "jpg".equalsIgnoreCase(value) || "jpeg".equalsIgnoreCase(value);
		jLabelJPEGQuality.setEnabled(enable);
		jSliderJPEGQuality.setEnabled(enable);
		jTextFieldJPEGQuality.setEnabled(enable);
    }

}
