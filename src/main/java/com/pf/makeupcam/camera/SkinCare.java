/*
 * Data types and a callback interface for skin analysis: a report of per-category scores, report
 * codes, validity flags and ages, and a pre-check result of face detection plus capture-quality
 * values, each delivered through the listener.
 */
package com.pf.makeupcam.camera;

import java.io.Serializable;

public class SkinCare {
    public static class SkinAnalysisReport implements Serializable {
        /**
         * The fixed serialVersionUID keeps earlier serialized reports readable only while the
         * fields stay compatible; renaming or retyping a field breaks that.
         */
        private static final long serialVersionUID = 1;
        public int dark_circle_report;
        public float dark_circle_score;
        public boolean is_dark_circle_score_valid;
        public boolean is_spot_score_valid;
        public boolean is_texture_score_valid;
        public boolean is_wrinkle_score_valid;
        public int predicted_age;
        public int report_id;
        public double report_time;
        public int skin_age;
        public int spot_report;
        public float spot_score;
        public int texture_report;
        public float texture_score;
        public int total_score;
        public int wrinkle_report;
        public float wrinkle_score;
    }

    public static class SkinCareCheckResult implements Serializable {
        /**
         * Same fixed serialVersionUID rule as the report: changing fields affects reading
         * previously serialized results.
         */
        private static final long serialVersionUID = 1;
        public int m_face_area_quality;
        public int m_face_frontal_quality;
        public boolean m_is_face_detected;
        public int m_lighting_quality;
        public int m_naked_eye_quality;
    }

    /**
     * Each callback receives one of the two result types above.
     */
    public interface SkinCareListener {
        void onSkinAnalysisReport(SkinAnalysisReport skinAnalysisReport);

        void onSkinCareCheckResult(SkinCareCheckResult skinCareCheckResult);
    }
}
