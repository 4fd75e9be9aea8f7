/*
 * Wraps one OkHttp client for three asynchronous backend calls: a version lookup, a serial-code
 * lookup that yields an InterviewResult, and a multipart upload of a recorded answer. Each public
 * method builds its headers or form body, enqueues the call and returns a Play services Task. A
 * private Callback class completes that Task's TaskCompletionSource on OkHttp's worker thread. The
 * version path chains two tasks so that getVersion resolves to a string in every handled case,
 * falling back to "1.0.0". Upload progress leaves the class as UploadProgressEvent posts on the
 * default EventBus, and callers reach the client through the lazily built companion instance.
 */
package app.api

import android.text.TextUtils
import app.dialog.DebugLog
import org.apache.commons.codec.binary.Hex
import com.briteria.interviewer.App
import com.briteria.interviewer.response.item.QuestionItem
import com.briteria.kexuemian.R
import org.apache.commons.codec.digest.DigestUtils
import org.greenrobot.eventbus.EventBus
import app.event.UploadProgressEvent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import app.interview.InterviewResult
import model.VersionInfo
import org.json.JSONException
import org.json.JSONObject
import app.session.AppSession
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import upload.ProgressListener
import upload.RequestUploads

/**
 * The private constructor leaves the companion's instance property as the only way to get a
 * client.
 */
class InterviewApiClient private constructor() {

    /**
     * One OkHttpClient serves all calls; if TLS setup fails, construction throws RuntimeException.
     */
    private val client = createClient()

    /**
     * Resolves with the raw version JSON, or fails with the network or JSON parse exception;
     * outside code sees it only through getVersion.
     */
    private fun fetchVersionInfo(): Task<JSONObject> {
        val source = TaskCompletionSource<JSONObject>()
        val headers = Headers.Builder()
            .add("os", "android")
            .add("key", "com.example.app")
            .build()
        val request = Request.Builder().url(AppConfig.versionUrl()).headers(headers).build()
        client.newCall(request).enqueue(VersionCallback(source))
        return source.task
    }

    /**
     * Builds an SSLContext from the default TrustManagerFactory's trust managers. Initialising
     * with a null KeyStore makes them use the platform's default trusted certificates, and the
     * first one is handed to OkHttp as the X509TrustManager that goes with the socket factory.
     */
    private fun createClient(): OkHttpClient {
        return try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            val ssl = SSLContext.getInstance("SSL")
            ssl.init(null, trustManagers, SecureRandom())
            val factory = ssl.socketFactory
            OkHttpClient.Builder()
                .sslSocketFactory(factory, trustManagers[0] as X509TrustManager)
                .build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * A network error, a parse error or JSON that VersionInfo reports as invalid all resolve to
     * "1.0.0" instead of failing the task.
     */
    fun getVersion(): Task<String> {
        val source = TaskCompletionSource<String>()
        fetchVersionInfo()
            .addOnSuccessListener { json -> completeWithVersion(source, json) }
            .addOnFailureListener { failWithDefaultVersion(source, it) }
        return source.task
    }

    /**
     * App.globalContext() must be non-null, or the !! throws before any request is made. The
     * locale is stored in AppSession as a side effect, even if the request later fails.
     */
    fun fetchSerialCodeInfo(serialCode: String): Task<InterviewResult> {
        val source = TaskCompletionSource<InterviewResult>()
        val context = App.globalContext()!!
        val locale = context.getString(R.string.api_locale)
        // For serial code "ABC" and locale "en", the payload is "ABC#1.0.0#en", and its MD5 digest
        // is encoded as 32 lowercase hex characters.
        val payload = String.format("%s#%s#%s", serialCode, "1.0.0", locale)
        AppSession.shared().locale = locale
        // "_a" carries the hex MD5 of serial code, version and locale
        val headers = Headers.Builder()
            .add("_locale", locale)
            .add("_ver", "1.0.0")
            .add("platform", "android")
            .add("_a", String(Hex.encodeHex(DigestUtils.md5(payload))))
            .build()
        // The serial code is appended to the base URL with no separator, so the base URL must
        // already end where the code belongs.
        val url = String.format("%s%s", AppConfig.baseUrl(), serialCode)
        val request = Request.Builder().headers(headers).url(url).build()
        client.newCall(request).enqueue(ResultCallback(source))
        return source.task
    }

    /**
     * recordFile and uploadUrl must both be non-null, or the !! operators throw on the calling
     * thread. The form always has file and avatar_gender parts; it adds face only when
     * faceDetection is set and email only when the session email is non-empty.
     */
    fun uploadRecord(questionItem: QuestionItem): Task<Void?> {
        val source = TaskCompletionSource<Void?>()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart(
            "file",
            questionItem.recordFile!!.name,
            RequestBody.create(questionItem.recordMineType(), questionItem.recordFile!!)
        )
        if (questionItem.faceDetection) {
            builder.addFormDataPart("face", questionItem.faceData.toString())
        }
        builder.addFormDataPart(
            "avatar_gender",
            if (AppSession.shared().avatarGender == null) "NA" else AppSession.shared().avatarGender.name
        )
        val email = AppSession.shared().email
        if (!TextUtils.isEmpty(email)) {
            DebugLog.log("Add Email: $email")
            builder.addFormDataPart("email", email!!)
        }
        // The wrapped body reports upload progress as UploadProgressEvent posts on the default
        // EventBus.
        val body = RequestUploads.withProgress(builder.build(), UploadProgressListener())
        val request = Request.Builder().url(questionItem.uploadUrl!!).post(body).build()
        client.newCall(request).enqueue(UploadCallback(source))
        return source.task
    }

    /**
     * Passed to lazy in the companion; under lazy's default synchronized mode it runs at most
     * once, on the first read of instance.
     */
    private class InstanceInitializer : (() -> InterviewApiClient) {
        override fun invoke(): InterviewApiClient {
            return InterviewApiClient()
        }
    }

    private class VersionCallback(
        private val taskCompletionSource: TaskCompletionSource<JSONObject>,
    ) : Callback {

        override fun onFailure(call: Call, exception: IOException) {
            taskCompletionSource.setException(exception)
        }

        /**
         * The whole body is read into a string whatever the HTTP status; only JSON syntax decides
         * between result and exception.
         */
        override fun onResponse(call: Call, response: Response) {
            val text = response.body!!.string()
            try {
                val json = JSONObject(text)
                taskCompletionSource.setResult(json)
            } catch (e: JSONException) {
                taskCompletionSource.setException(e)
            }
        }
    }

    private class ResultCallback(
        private val taskCompletionSource: TaskCompletionSource<InterviewResult>,
    ) : Callback {

        override fun onFailure(call: Call, exception: IOException) {
            taskCompletionSource.setException(exception)
        }

        /**
         * The HTTP status code is not examined and the body alone decides the outcome. A missing
         * status or msg key raises JSONException, which becomes the task's exception.
         */
        override fun onResponse(call: Call, response: Response) {
            try {
                val text = response.body!!.string()
                // A body starting with markup is not JSON
                if (text.startsWith("<")) {
                    taskCompletionSource.setException(Exception("Format Error"))
                    return
                }
                val json = JSONObject(text)
                // A status of false fails the task, with the server's msg text as the exception
                // message.
                if (!(json.get("status") as Boolean)) {
                    taskCompletionSource.setException(Exception(json.get("msg") as String))
                    return
                }
                taskCompletionSource.setResult(InterviewResult(json))
            } catch (e: JSONException) {
                e.printStackTrace()
                taskCompletionSource.setException(e)
            }
        }
    }

    private class UploadCallback(
        private val taskCompletionSource: TaskCompletionSource<Void?>,
    ) : Callback {

        override fun onFailure(call: Call, exception: IOException) {
            DebugLog.log("-----------------")
            DebugLog.log(exception.toString())
            taskCompletionSource.setException(exception)
        }

        /**
         * Any response, including an error status, completes the task with null. Closing the
         * response releases the connection, since its body is never read.
         */
        override fun onResponse(call: Call, response: Response) {
            DebugLog.log("-----------------")
            DebugLog.log(response.toString())
            response.close()
            taskCompletionSource.setResult(null)
        }
    }

    private class UploadProgressListener : ProgressListener() {

        /**
         * Fraction and speed are dropped, so subscribers get only bytes written and total and must
         * work out progress themselves; for example, 512 of 2048 bytes is 25%.
         */
        override fun onProgress(bytesWritten: Long, totalBytes: Long, fraction: Float, bytesPerSecond: Float) {
            val event = UploadProgressEvent()
            event.current = bytesWritten
            event.total = totalBytes
            EventBus.getDefault().post(event)
        }

        override fun onFinish(contentLength: Long) {
            val event = UploadProgressEvent()
            // The final event carries only the total length, with current left unset (-1).
            event.total = contentLength
            EventBus.getDefault().post(event)
        }
    }

    companion object {
        private val instanceHolder = lazy(InstanceInitializer())

        val instance: InterviewApiClient
            get() = instanceHolder.value

        /**
         * VersionInfo decides validity, and an invalid payload yields the same "1.0.0" used on
         * failure.
         */
        private fun completeWithVersion(
            taskCompletionSource: TaskCompletionSource<String>,
            json: JSONObject,
        ) {
            val versionInfo = VersionInfo(json)
            taskCompletionSource.setResult(
                if (versionInfo.isValid)
                    versionInfo.version()
                else
                    "1.0.0"
            )
        }

        /**
         * The exception is dropped, so the getVersion task succeeds with the default version.
         */
        private fun failWithDefaultVersion(
            taskCompletionSource: TaskCompletionSource<String>,
            exception: Exception,
        ) {
            taskCompletionSource.setResult("1.0.0")
        }
    }
}
