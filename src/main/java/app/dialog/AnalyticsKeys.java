/*
 * Holds ten private string key constants and a shared static companion whose clearCache empties a
 * cache.CacheStore built from the application context that App provides.
 */
package app.dialog;

import android.content.Context;

import com.briteria.interviewer.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsKeys {

   private static final String keyAllContent = "all_content";

   private static final String keyWellPlace = "well_place";

   private static final String keyQuestion = "question";

   private static final String keyQuestionDescription = "question_description";

   private static final String keyQuestionCountdown = "question_countdown";

   private static final String keyQuestionReady = "question_ready";

   private static final String keyRecordSwitch = "record_switch";

   private static final String keyRecordCountdown = "record_countdown";

   private static final String keyRecordSkip = "record_skip";

   private static final String keyRecordKeep = "record_keep";

   /**
    * Single shared instance through which callers reach clearCache; the null marker it passes is
    * ignored by the constructor it selects, which only delegates to the private one.
    */
   public static final AnalyticsKeys.CacheCleaner companion = new AnalyticsKeys.CacheCleaner(null);

   public static final class CacheCleaner {
      private CacheCleaner() {
      }

      public CacheCleaner(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Reads App's context on every call and builds a new CacheStore from it before calling clear().
       * Nothing is kept between calls.
       */
      public final void clearCache() {
         Context context = App.Companion.getContext();
         // Throws NullPointerException when App has no context yet, so CacheStore is never built
         // from null and clear is not reached in that case.
         Intrinsics.checkNotNull(context);
         new cache.CacheStore(context).clear();
      }
   }
}
