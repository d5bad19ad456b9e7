/*
 * Supplies, for each picker entry, a preset GPU filter and, for some entries, a function that maps
 * a 0–100 slider value onto one parameter of that filter. Each adjuster casts its filter argument
 * to a concrete class, so it has to receive the object createGlFilter built for the same
 * FilterType; a null or mismatched filter makes the cast throw. Presets and slider ranges are set
 * independently, and all slider mapping goes through the linear range helper.
 */
package com.caldarel.xillivideoeditor.activities.addfilters

import android.content.Context
import com.daasuu.gpuv.egl.filter.GlBilateralFilter
import com.daasuu.gpuv.egl.filter.GlBoxBlurFilter
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter
import com.daasuu.gpuv.egl.filter.GlBulgeDistortionFilter
import com.daasuu.gpuv.egl.filter.GlContrastFilter
import com.daasuu.gpuv.egl.filter.GlExposureFilter
import com.daasuu.gpuv.egl.filter.GlFilter
import com.daasuu.gpuv.egl.filter.GlFilterGroup
import com.daasuu.gpuv.egl.filter.GlGammaFilter
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter
import com.daasuu.gpuv.egl.filter.GlHueFilter
import com.daasuu.gpuv.egl.filter.GlInvertFilter
import com.daasuu.gpuv.egl.filter.GlLuminanceFilter
import com.daasuu.gpuv.egl.filter.GlLuminanceThresholdFilter
import com.daasuu.gpuv.egl.filter.GlMonochromeFilter
import com.daasuu.gpuv.egl.filter.GlOpacityFilter
import com.daasuu.gpuv.egl.filter.GlPixelationFilter
import com.daasuu.gpuv.egl.filter.GlPosterizeFilter
import com.daasuu.gpuv.egl.filter.GlRGBFilter
import com.daasuu.gpuv.egl.filter.GlSaturationFilter
import com.daasuu.gpuv.egl.filter.GlSepiaFilter
import com.daasuu.gpuv.egl.filter.GlSharpenFilter
import com.daasuu.gpuv.egl.filter.GlSolarizeFilter
import com.daasuu.gpuv.egl.filter.GlVibranceFilter
import com.daasuu.gpuv.egl.filter.GlVignetteFilter

/**
 * The picker's filters, in the order of FilterEditorActivity.initialzieFiltersList: a tapped
 * position selects the entry at the same index. The entries the renderer stand-in has no ffmpeg
 * equivalent for (distortions, textures, LUT and tone-curve assets) get a plain GlFilter, which
 * leaves the frames unchanged.
 */
enum class FilterType {
    /**
     * createFilterList returns these in declaration order, so adding or moving a constant changes
     * which filter each picker position selects.
     */
    DEFAULT, BILATERAL_BLUR, BOX_BLUR, BRIGHTNESS, BULGE_DISTORTION, CGA_COLORSPACE, CONTRAST,
    CROSSHATCH, EXPOSURE, FILTER_GROUP_SAMPLE, GAMMA, GAUSSIAN_FILTER, GRAY_SCALE, HALFTONE, HAZE,
    HIGHLIGHT_SHADOW, HUE, INVERT, LOOK_UP_TABLE_SAMPLE, LUMINANCE, LUMINANCE_THRESHOLD, MONOCHROME,
    OPACITY, OVERLAY, PIXELATION, POSTERIZE, RGB, SATURATION, SEPIA, SHARP, SOLARIZE,
    SPHERE_REFRACTION, SWIRL, TONE_CURVE_SAMPLE, ORANGE, TONE, VIBRANCE, VIGNETTE, WEAK_PIXEL,
    ZOOM_BLUR;

    companion object {
        fun createFilterList(): List<FilterType> = entries

        /**
         * Constants without a case here, such as DEFAULT, HAZE or SWIRL, reach else.
         */
        fun createGlFilter(filterType: FilterType, context: Context): GlFilter = when (filterType) {
            BILATERAL_BLUR -> GlBilateralFilter()
            BOX_BLUR -> GlBoxBlurFilter()
            // The preset need not sit on a slider stop: brightness 0.2 equals slider 60 on the
            // -1..1 scale, since 2 × 60 / 100 − 1 = 0.2.
            BRIGHTNESS -> GlBrightnessFilter().apply { setBrightness(0.2f) }
            BULGE_DISTORTION -> GlBulgeDistortionFilter()
            // 2.5 lies above the adjuster's 0..2 range, so once the slider moves, this preset
            // cannot be reached again.
            CONTRAST -> GlContrastFilter().apply { setContrast(2.5f) }
            EXPOSURE -> GlExposureFilter()
            FILTER_GROUP_SAMPLE -> GlFilterGroup(GlSepiaFilter(), GlVignetteFilter())
            GAMMA -> GlGammaFilter().apply { setGamma(2f) }
            GAUSSIAN_FILTER -> GlGaussianBlurFilter()
            GRAY_SCALE -> GlGrayScaleFilter()
            HUE -> GlHueFilter()
            INVERT -> GlInvertFilter()
            LUMINANCE -> GlLuminanceFilter()
            LUMINANCE_THRESHOLD -> GlLuminanceThresholdFilter()
            MONOCHROME -> GlMonochromeFilter()
            OPACITY -> GlOpacityFilter()
            PIXELATION -> GlPixelationFilter()
            POSTERIZE -> GlPosterizeFilter()
            // Red starts at zero; the adjuster below later drives only the red channel.
            RGB -> GlRGBFilter().apply { setRed(0f) }
            SATURATION -> GlSaturationFilter()
            SEPIA -> GlSepiaFilter()
            // Sharpness 4 is the top of the adjuster's -4..4 range, which is slider 100.
            SHARP -> GlSharpenFilter().apply { setSharpness(4f) }
            SOLARIZE -> GlSolarizeFilter()
            // ORANGE uses the same class as RGB with green and blue lowered, but it has no
            // adjuster, so these values stay fixed.
            ORANGE -> GlRGBFilter().apply { setGreen(0.75f); setBlue(0.45f) }
            VIBRANCE -> GlVibranceFilter().apply { setVibrance(3f) }
            VIGNETTE -> GlVignetteFilter()
            else -> GlFilter()
        }

        /** Null for the filters that have no strength: the activity then hides the seek bar. */
        fun createFilterAdjuster(filterType: FilterType): FilterAdjuster? = when (filterType) {
            BILATERAL_BLUR -> FilterAdjuster { f, p -> (f as GlBilateralFilter).setBlurSize(range(p, 0f, 1f)) }
            BOX_BLUR -> FilterAdjuster { f, p -> (f as GlBoxBlurFilter).setBlurSize(range(p, 0f, 1f)) }
            BRIGHTNESS -> FilterAdjuster { f, p -> (f as GlBrightnessFilter).setBrightness(range(p, -1f, 1f)) }
            CONTRAST -> FilterAdjuster { f, p -> (f as GlContrastFilter).setContrast(range(p, 0f, 2f)) }
            EXPOSURE -> FilterAdjuster { f, p -> (f as GlExposureFilter).setExposure(range(p, -10f, 10f)) }
            GAMMA -> FilterAdjuster { f, p -> (f as GlGammaFilter).setGamma(range(p, 0f, 3f)) }
            HUE -> FilterAdjuster { f, p -> (f as GlHueFilter).setHue(range(p, 0f, 360f)) }
            LUMINANCE_THRESHOLD -> FilterAdjuster { f, p -> (f as GlLuminanceThresholdFilter).setThreshold(range(p, 0f, 1f)) }
            MONOCHROME -> FilterAdjuster { f, p -> (f as GlMonochromeFilter).setIntensity(range(p, 0f, 1f)) }
            OPACITY -> FilterAdjuster { f, p -> (f as GlOpacityFilter).setOpacity(range(p, 0f, 1f)) }
            // Pixel size runs from 1 to 100; slider 50 gives 99 × 0.5 + 1 = 50.5.
            PIXELATION -> FilterAdjuster { f, p -> (f as GlPixelationFilter).setPixel(range(p, 1f, 100f)) }
            // toInt truncates: slider 50 gives 25.5, so 25 levels, and slider 0 gives 1.
            POSTERIZE -> FilterAdjuster { f, p -> (f as GlPosterizeFilter).setColorLevels(range(p, 1f, 50f).toInt()) }
            RGB -> FilterAdjuster { f, p -> (f as GlRGBFilter).setRed(range(p, 0f, 1f)) }
            SATURATION -> FilterAdjuster { f, p -> (f as GlSaturationFilter).setSaturation(range(p, 0f, 2f)) }
            // The range is symmetric, so slider 50 gives sharpness 0.
            SHARP -> FilterAdjuster { f, p -> (f as GlSharpenFilter).setSharpness(range(p, -4f, 4f)) }
            SOLARIZE -> FilterAdjuster { f, p -> (f as GlSolarizeFilter).setThreshold(range(p, 0f, 1f)) }
            // Only the vignette start moves with the slider.
            VIBRANCE -> FilterAdjuster { f, p -> (f as GlVibranceFilter).setVibrance(range(p, -1.2f, 1.2f)) }
            VIGNETTE -> FilterAdjuster { f, p -> (f as GlVignetteFilter).setVignetteStart(range(p, 0f, 1f)) }
            else -> null
        }

        /**
         * Linear map of a percentage onto start..end: 0 gives start, 100 gives end, and 25 on
         * -10..10 gives 20 × 25 / 100 − 10 = −5; values outside 0–100 extend past either end.
         */
        private fun range(percentage: Int, start: Float, end: Float) = (end - start) * percentage / 100f + start
    }
}
