package com.briteria.interviewer.response.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.interview.Gender;
import app.interview.VoiceSamples;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of an interview, with the answer recorded for it: the video file, the face data
 * sampled while answering, and how its upload went.
 */
public final class QuestionItem implements Parcelable {

  @NonNull
  private final JSONObject json;
  private final int sn;
  @NonNull
  private final String question;
  @NonNull
  private final String note;
  @NonNull
  private final String type;
  @Nullable
  private final String videoUrl;
  @Nullable
  private final String uploadUrl;
  private final boolean canSkip;
  private final boolean isFinal;
  private final int answerSec;
  private final int minAnswerSec;
  @Nullable
  private final VoiceSamples ttsData;
  private final boolean faceDetection;
  private final boolean showAvatar;
  private final boolean showAvatarCycle;
  private final boolean showAvatarDialogue;
  private final boolean showDialogueOnly;
  private final boolean showAvatarFullscreen;
  private final boolean showWave;
  private final boolean showAnalysis;
  private final boolean showDBValue;
  private final int tsSmall;
  private final int tsFast;
  private final int tsPause;
  private final float tx;
  private final float ty;
  private final float tz;
  @Nullable
  private final Gender avatarGender;

  @Nullable
  private File recordFile;
  @NonNull
  private String recordMineType = "video/mp4";
  @NonNull
  private List<JSONObject> faceData = new ArrayList<>();
  private boolean recordUploaded;
  private int updateFailedTimes;

  public QuestionItem(@NonNull JSONObject json) {
    this.json = json;
    this.sn = json.optInt("sn");
    this.question = json.optString("question");
    this.note = json.optString("note");
    this.type = json.optString("type");
    // Blank optional texts are stored as null.
    String value = json.optString("video_url", "");
    this.videoUrl = !StringsKt.isBlank(value) ? value : null;
    value = json.optString("upload_url", "");
    this.uploadUrl = !StringsKt.isBlank(value) ? value : null;
    // Flags follow InterviewDetails: only "1" (or a numeric 1) sets one.
    this.canSkip = flag(json, "can_skip");
    this.isFinal = flag(json, "is_final");
    this.answerSec = json.optInt("answer_sec");
    this.minAnswerSec = json.optInt("min_answer_sec");
    JSONObject tts = json.optJSONObject("tts_data");
    this.ttsData = tts != null ? new VoiceSamples(tts) : null;
    this.faceDetection = flag(json, "face_detection");
    this.showAvatar = flag(json, "show_avatar");
    this.showAvatarCycle = flag(json, "show_avatar_cycle");
    this.showAvatarDialogue = flag(json, "show_avatar_dialogue");
    this.showDialogueOnly = flag(json, "show_dialogue_only");
    this.showAvatarFullscreen = flag(json, "show_avatar_fullscreen");
    this.showWave = flag(json, "show_wave");
    this.showAnalysis = flag(json, "show_analysis");
    this.showDBValue = flag(json, "show_db_value");
    // Missing thresholds take the values RecordFragment uses when it has no question.
    this.tsSmall = json.optInt("ts_small", 5);
    this.tsFast = json.optInt("ts_fast", 10);
    this.tsPause = json.optInt("ts_pause", 5);
    this.tx = (float) json.optDouble("tx", 5.0);
    this.ty = (float) json.optDouble("ty", 30.0);
    this.tz = (float) json.optDouble("tz", 10.0);
    value = json.optString("avatar_gender", "");
    this.avatarGender = !StringsKt.isBlank(value) ? Gender.companion.fromString(value) : null;
  }

  private static boolean flag(JSONObject json, String key) {
    return "1".equals(json.optString(key, "0"));
  }

  public final int sn() {
    return sn;
  }

  public final @NonNull String getQuestion() {
    return question;
  }

  public final @NonNull String getNote() {
    return note;
  }

  public final @NonNull String getType() {
    return type;
  }

  public final @Nullable String getVideoUrl() {
    return videoUrl;
  }

  public final @Nullable String getUploadUrl() {
    return uploadUrl;
  }

  public final boolean canSkip() {
    return canSkip;
  }

  public final boolean isFinal() {
    return isFinal;
  }

  public final int getAnswerSec() {
    return answerSec;
  }

  public final int getMinAnswerSec() {
    return minAnswerSec;
  }

  public final @Nullable VoiceSamples getTtsData() {
    return ttsData;
  }

  public final boolean getFaceDetection() {
    return faceDetection;
  }

  public final boolean getShowAvatar() {
    return showAvatar;
  }

  public final boolean getShowAvatarCycle() {
    return showAvatarCycle;
  }

  public final boolean getShowAvatarDialogue() {
    return showAvatarDialogue;
  }

  public final boolean getShowDialogueOnly() {
    return showDialogueOnly;
  }

  public final boolean getShowAvatarFullscreen() {
    return showAvatarFullscreen;
  }

  public final boolean getShowWave() {
    return showWave;
  }

  public final boolean getShowAnalysis() {
    return showAnalysis;
  }

  public final boolean getShowDBValue() {
    return showDBValue;
  }

  public final int getTSSmall() {
    return tsSmall;
  }

  public final int getTSFast() {
    return tsFast;
  }

  public final int getTSPause() {
    return tsPause;
  }

  public final float getTX() {
    return tx;
  }

  public final float getTY() {
    return ty;
  }

  public final float getTZ() {
    return tz;
  }

  public final @Nullable Gender getAvatarGender() {
    return avatarGender;
  }

  public final @Nullable File getRecordFile() {
    return recordFile;
  }

  /**
   * Attaches the recorded answer; its type is taken from the file name, video/mp4 when unknown.
   */
  public final void setFile(@Nullable File file) {
    this.recordFile = file;
    String guessed = file != null ? URLConnection.guessContentTypeFromName(file.getName()) : null;
    this.recordMineType = guessed != null ? guessed : "video/mp4";
  }

  public final @NonNull MediaType recordMineType() {
    return MediaType.get(recordMineType);
  }

  public final @NonNull List<JSONObject> getFaceData() {
    return faceData;
  }

  public final void setFaceData(@NonNull List<JSONObject> faceData) {
    this.faceData = new ArrayList<>(faceData);
  }

  public final boolean isRecordUploaded() {
    return recordUploaded;
  }

  /**
   * Each failed upload is counted.
   */
  public final void setRecordUploaded(boolean uploaded) {
    this.recordUploaded = uploaded;
    if (!uploaded) {
      updateFailedTimes++;
    }
  }

  public final int getUpdateFailedTimes() {
    return updateFailedTimes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    dest.writeString(json.toString());
    dest.writeString(recordFile != null ? recordFile.getPath() : null);
    dest.writeString(recordMineType);
    List<String> faces = new ArrayList<>();
    for (JSONObject face : faceData) {
      faces.add(face.toString());
    }
    dest.writeStringList(faces);
    dest.writeInt(recordUploaded ? 1 : 0);
    dest.writeInt(updateFailedTimes);
  }

  public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
    @Override
    public QuestionItem createFromParcel(Parcel source) {
      try {
        QuestionItem item = new QuestionItem(new JSONObject(source.readString()));
        String path = source.readString();
        item.recordFile = path != null ? new File(path) : null;
        item.recordMineType = source.readString();
        List<String> faces = new ArrayList<>();
        source.readStringList(faces);
        for (String face : faces) {
          item.faceData.add(new JSONObject(face));
        }
        item.recordUploaded = source.readInt() == 1;
        item.updateFailedTimes = source.readInt();
        return item;
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public QuestionItem[] newArray(int size) {
      return new QuestionItem[size];
    }
  };

}
