/*
 * Models the promotion block as a show flag plus the colours and label of one button, and reduces
 * these to a signature string. Field initializers create a VisualConfig that holds a ButtonConfig,
 * so a new instance already has the full object chain, with its strings starting as null.
 */
package com.lansalio.fluenz.parser;

import com.lansalio.fluenz.util.FileUtil;
import com.google.gson.annotations.SerializedName;

public class PromotionConfig {

    protected boolean show;

    @SerializedName("visual_configuration")
    protected VisualConfig visualConfig = new VisualConfig();

    /**
     * Concatenates show with the button's background colour, font colour and label, then hashes
     * the result with FileUtil.md5; show true with "a", "b" and "c" hashes "trueabc". Null strings
     * become "null" in the concatenation, but a null visualConfig or button throws.
     */
    public String getSignature() {
        return FileUtil.md5(show +
                this.visualConfig.getButton().getBgColor() +
                this.visualConfig.getButton().getFontColor() +
                this.visualConfig.getButton().getLabel());
    }

    public VisualConfig getVisualConfig() {
        return visualConfig;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setVisualConfig(VisualConfig visualConfig) {
        this.visualConfig = visualConfig;
    }

    /**
     * Non-static inner class: creating one with new needs an enclosing PromotionConfig, which the
     * initializer inside VisualConfig supplies implicitly.
     */
    public class ButtonConfig {

        @SerializedName("background_color")
        protected String bgColor;

        @SerializedName("font_color")
        protected String fontColor;

        @SerializedName("message")
        protected String label;

        public String getBgColor() {
            return bgColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getLabel() {
            return label;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public class VisualConfig {

        protected ButtonConfig button = new ButtonConfig();

        public ButtonConfig getButton() {
            return button;
        }

        public void setButton(ButtonConfig button) {
            this.button = button;
        }
    }
}
