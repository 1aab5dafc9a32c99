/*
 * Outcomes the preview analyzer reports for each frame it examines.
 */
package com.ixrenix.apaas.photolib.camerax

enum class PreviewAnalyzeStatus {
    START,
    SAME,
    DIFF,
    NO_RESULT
}
