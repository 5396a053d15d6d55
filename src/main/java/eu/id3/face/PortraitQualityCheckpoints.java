/*
 * A plain value object holding 29 int quality checks for a portrait, with no native handle and
 * nothing to close. Portrait.getQualityCheckpoints builds one with the no-argument constructor and
 * passes it to the native nGetQualityCheckpoints call, which fills the public fields in place. The
 * other two constructors build or duplicate instances in Java. equals and hashCode give value
 * semantics over the same 29 fields, so two instances with identical checks compare equal and hash
 * alike.
 */
package eu.id3.face;

import java.util.Objects;

public class PortraitQualityCheckpoints {
    /**
     * Every field is a public, mutable int with no range check here. It keeps whatever value the
     * constructor, the native fill or a caller last wrote.
     */
    public int mouthClosed;
    public int imageColoured;
    public int brightnessBalanced;
    public int poseFrontal;
    public int dynamicRange;
    public int headHeightCorrect;
    public int headWidthCorrect;
    public int headHorizontalPositionCorrect;
    public int headVerticalPositionCorrect;
    public int imageResolutionCorrect;
    public int imageSharp;
    public int skinColorNatural;
    public int expressionNeutral;
    public int noFlashReflection;
    public int noGlasses;
    public int noHat;
    public int noNoise;
    public int noOverExposure;
    public int noPixelation;
    public int noRedEye;
    public int noSmile;
    public int noUnderExposure;
    public int eyesOpen;
    public int lookStraight;
    public int backgroundUniform;
    public int leftEyeVisible;
    public int rightEyeVisible;
    public int mouthVisible;
    public int noseVisible;

    /**
     * Leaves all 29 fields at the Java default of 0. Portrait.getQualityCheckpoints relies on this
     * empty target before the native call writes into it. If that call fails, the method throws,
     * so a partly filled instance is never returned.
     */
    public PortraitQualityCheckpoints() {
    }

    /**
     * Constructor.
     * 
     * @param mouthClosed
     * @param imageColoured
     * @param brightnessBalanced
     * @param poseFrontal
     * @param dynamicRange
     * @param headHeightCorrect
     * @param headWidthCorrect
     * @param headHorizontalPositionCorrect
     * @param headVerticalPositionCorrect
     * @param imageResolutionCorrect
     * @param imageSharp
     * @param skinColorNatural
     * @param expressionNeutral
     * @param noFlashReflection
     * @param noGlasses
     * @param noHat
     * @param noNoise
     * @param noOverExposure
     * @param noPixelation
     * @param noRedEye
     * @param noSmile
     * @param noUnderExposure
     * @param eyesOpen
     * @param lookStraight
     * @param backgroundUniform
     * @param leftEyeVisible
     * @param rightEyeVisible
     * @param mouthVisible
     * @param noseVisible
     */
    public PortraitQualityCheckpoints(int mouthClosed, int imageColoured, int brightnessBalanced, int poseFrontal,
            int dynamicRange, int headHeightCorrect, int headWidthCorrect, int headHorizontalPositionCorrect,
            int headVerticalPositionCorrect, int imageResolutionCorrect, int imageSharp, int skinColorNatural,
            int expressionNeutral, int noFlashReflection, int noGlasses, int noHat, int noNoise, int noOverExposure,
            int noPixelation, int noRedEye, int noSmile, int noUnderExposure, int eyesOpen, int lookStraight,
            int backgroundUniform, int leftEyeVisible, int rightEyeVisible, int mouthVisible, int noseVisible) {
        // Arguments map by position to the fields in declaration order. Because all 29 are int,
        // swapping two arguments still compiles and silently puts a value in the wrong check.
        this.mouthClosed = mouthClosed;
        this.imageColoured = imageColoured;
        this.brightnessBalanced = brightnessBalanced;
        this.poseFrontal = poseFrontal;
        this.dynamicRange = dynamicRange;
        this.headHeightCorrect = headHeightCorrect;
        this.headWidthCorrect = headWidthCorrect;
        this.headHorizontalPositionCorrect = headHorizontalPositionCorrect;
        this.headVerticalPositionCorrect = headVerticalPositionCorrect;
        this.imageResolutionCorrect = imageResolutionCorrect;
        this.imageSharp = imageSharp;
        this.skinColorNatural = skinColorNatural;
        this.expressionNeutral = expressionNeutral;
        this.noFlashReflection = noFlashReflection;
        this.noGlasses = noGlasses;
        this.noHat = noHat;
        this.noNoise = noNoise;
        this.noOverExposure = noOverExposure;
        this.noPixelation = noPixelation;
        this.noRedEye = noRedEye;
        this.noSmile = noSmile;
        this.noUnderExposure = noUnderExposure;
        this.eyesOpen = eyesOpen;
        this.lookStraight = lookStraight;
        this.backgroundUniform = backgroundUniform;
        this.leftEyeVisible = leftEyeVisible;
        this.rightEyeVisible = rightEyeVisible;
        this.mouthVisible = mouthVisible;
        this.noseVisible = noseVisible;
    }

    /**
     * Copy constructor.
     * 
     * @param portraitQualityCheckpoints
     */
    public PortraitQualityCheckpoints(PortraitQualityCheckpoints portraitQualityCheckpoints) {
        // Copies each field one by one. All fields are primitives, so the copy shares no state
        // with the source, and later writes to either instance do not affect the other. A null
        // argument fails with NullPointerException on the first read. A new field must be added
        // here, in the full constructor, in equals and in hashCode, or copies and comparisons will
        // silently ignore it.
        mouthClosed = portraitQualityCheckpoints.mouthClosed;
        imageColoured = portraitQualityCheckpoints.imageColoured;
        brightnessBalanced = portraitQualityCheckpoints.brightnessBalanced;
        poseFrontal = portraitQualityCheckpoints.poseFrontal;
        dynamicRange = portraitQualityCheckpoints.dynamicRange;
        headHeightCorrect = portraitQualityCheckpoints.headHeightCorrect;
        headWidthCorrect = portraitQualityCheckpoints.headWidthCorrect;
        headHorizontalPositionCorrect = portraitQualityCheckpoints.headHorizontalPositionCorrect;
        headVerticalPositionCorrect = portraitQualityCheckpoints.headVerticalPositionCorrect;
        imageResolutionCorrect = portraitQualityCheckpoints.imageResolutionCorrect;
        imageSharp = portraitQualityCheckpoints.imageSharp;
        skinColorNatural = portraitQualityCheckpoints.skinColorNatural;
        expressionNeutral = portraitQualityCheckpoints.expressionNeutral;
        noFlashReflection = portraitQualityCheckpoints.noFlashReflection;
        noGlasses = portraitQualityCheckpoints.noGlasses;
        noHat = portraitQualityCheckpoints.noHat;
        noNoise = portraitQualityCheckpoints.noNoise;
        noOverExposure = portraitQualityCheckpoints.noOverExposure;
        noPixelation = portraitQualityCheckpoints.noPixelation;
        noRedEye = portraitQualityCheckpoints.noRedEye;
        noSmile = portraitQualityCheckpoints.noSmile;
        noUnderExposure = portraitQualityCheckpoints.noUnderExposure;
        eyesOpen = portraitQualityCheckpoints.eyesOpen;
        lookStraight = portraitQualityCheckpoints.lookStraight;
        backgroundUniform = portraitQualityCheckpoints.backgroundUniform;
        leftEyeVisible = portraitQualityCheckpoints.leftEyeVisible;
        rightEyeVisible = portraitQualityCheckpoints.rightEyeVisible;
        mouthVisible = portraitQualityCheckpoints.mouthVisible;
        noseVisible = portraitQualityCheckpoints.noseVisible;
    }

    /**
     * Compares all 29 int fields, which hashCode hashes; null or any other type is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false without a separate check.
        // An instance of a subclass passes this test and is compared on the 29 inherited fields
        // only.
        if (!(obj instanceof PortraitQualityCheckpoints)) return false;
        PortraitQualityCheckpoints item = (PortraitQualityCheckpoints) obj;

        // The && chain stops at the first field that differs, in declaration order. It uses the
        // same 29 fields as hashCode, which keeps the rule that equal objects have equal hashes.
        return mouthClosed == item.mouthClosed &&
                imageColoured == item.imageColoured &&
                brightnessBalanced == item.brightnessBalanced &&
                poseFrontal == item.poseFrontal &&
                dynamicRange == item.dynamicRange &&
                headHeightCorrect == item.headHeightCorrect &&
                headWidthCorrect == item.headWidthCorrect &&
                headHorizontalPositionCorrect == item.headHorizontalPositionCorrect &&
                headVerticalPositionCorrect == item.headVerticalPositionCorrect &&
                imageResolutionCorrect == item.imageResolutionCorrect &&
                imageSharp == item.imageSharp &&
                skinColorNatural == item.skinColorNatural &&
                expressionNeutral == item.expressionNeutral &&
                noFlashReflection == item.noFlashReflection &&
                noGlasses == item.noGlasses &&
                noHat == item.noHat &&
                noNoise == item.noNoise &&
                noOverExposure == item.noOverExposure &&
                noPixelation == item.noPixelation &&
                noRedEye == item.noRedEye &&
                noSmile == item.noSmile &&
                noUnderExposure == item.noUnderExposure &&
                eyesOpen == item.eyesOpen &&
                lookStraight == item.lookStraight &&
                backgroundUniform == item.backgroundUniform &&
                leftEyeVisible == item.leftEyeVisible &&
                rightEyeVisible == item.rightEyeVisible &&
                mouthVisible == item.mouthVisible &&
                noseVisible == item.noseVisible;
    }

    /**
     * The fields are public and can change at any time. An instance modified after it was put in a
     * HashSet or used as a HashMap key gets a new hash and can no longer be found there.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes the 29 values into an array and folds them as 31 * h + value, in the
        // order listed. The last field therefore enters with weight 1. Example: two instances that
        // differ only in noseVisible, 0 versus 1, get hashes that differ by exactly 1, while a
        // difference in mouthClosed is multiplied by 31 to the 28th power, wrapping in int
        // arithmetic.
        return Objects.hash(mouthClosed, imageColoured, brightnessBalanced, poseFrontal,
                dynamicRange, headHeightCorrect, headWidthCorrect, headHorizontalPositionCorrect,
                headVerticalPositionCorrect, imageResolutionCorrect, imageSharp, skinColorNatural,
                expressionNeutral, noFlashReflection, noGlasses, noHat, noNoise, noOverExposure,
                noPixelation, noRedEye, noSmile, noUnderExposure, eyesOpen, lookStraight,
                backgroundUniform, leftEyeVisible, rightEyeVisible, mouthVisible, noseVisible);
    }
}
