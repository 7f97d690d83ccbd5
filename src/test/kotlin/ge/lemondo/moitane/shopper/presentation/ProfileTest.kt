/*
 * Drives the home screen's profile tab through Robolectric. Each test starts signed in with the
 * profile tab open, then checks the user's details, moving to personal info and order history,
 * log-out, and the photo upload. After the photo picker returns, the app queries the nested
 * Gallery provider. Gallery's shared photo field decides whether that query yields a file path or
 * no row at all, so a test sets it before each pick. Effects on the server are read back through
 * backend's request list and user records.
 */
package ge.lemondo.moitane.shopper.presentation

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.orderhistory.OrderHistoryFragment
import ge.lemondo.moitane.shopper.presentation.personalinfo.PersonalInfoFragment
import ge.lemondo.moitane.shopper.presentation.signin.SignInActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileTest : AppTest() {

    /** The gallery's media store: every picked image is the file in [photo]. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, projection, selection and order. The cursor always has the one DATA
         * column, holding photo's path as a single row, or no rows while photo is null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { photo?.let { addRow(arrayOf(it.path)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Lives in the companion so the provider instance that Robolectric builds sees the
             * value the test sets.
             */
            var photo: File? = null
        }
    }

    private lateinit var home: HomeActivity
    /**
     * A getter, so each read finds the fragment now in the container rather than the one present
     * when the test began.
     */
    private val container get() = home.supportFragmentManager.findFragmentById(R.id.home_fragment_container)

    @Before
    fun openProfile() {
        // Signing in before the launch means HomeActivity is created already signed in, which the
        // profile label and the log-out test rely on.
        signIn()
        home = launch(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.home_profile).performClick()
        // Lets pending work finish so the profile fragment is on screen before any test looks for
        // its views.
        idle()
    }

    @Test
    fun profileShowsTheUserAndOpensPersonalInfoAndHistory() {
        assertEquals("Nino Beridze", home.findViewById<TextView>(R.id.profile_username_label).text)
        home.findViewById<View>(R.id.profile_personal_info_btn).performClick()
        idle()
        assertTrue(container is PersonalInfoFragment)
        assertEquals("Nino Beridze", home.findViewById<TextView>(R.id.personal_info_name).text)
        assertEquals(PHONE, home.findViewById<TextView>(R.id.personal_info_phone).text)
        // Going back returns to the profile, whose order history button must be on screen again to
        // be clicked. The idle lets the back-stack change finish first.
        home.onBackPressed()
        idle()
        home.findViewById<View>(R.id.profile_order_history).performClick()
        idle()
        assertTrue(container is OrderHistoryFragment)
    }

    @Test
    fun logOutClearsTheUserAndOpensSignIn() {
        home.findViewById<View>(R.id.profile_log_out_btn).performClick()
        // The log-out button only opens a confirmation dialog. The user is cleared when that
        // dialog's log_out view is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.log_out).performClick()
        assertNull(LocalDataProvider.getUser(context))
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component!!.className)
        // Comparing the whole flags value means the sign-in intent must carry exactly these two
        // flags, which start it in a fresh task with the home task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    /** Taps the photo and answers the picker with an image of the gallery. */
    private fun pickPhoto() {
        home.findViewById<View>(R.id.profile_image).performClick()
        // The picker is started for a result, so the shadow records it and the test can answer it
        // directly without any picker UI.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Any row id under the media authority works, since Gallery.query ignores the URI.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/7")))
    }

    @Test
    fun pickedPhotoIsSentToTheServer() {
        // Registers Gallery under the authority media, the host of the URI that pickPhoto returns,
        // so the app's query on that URI reaches it.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // Granted up front so any storage permission check the app makes passes without asking.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Gallery.photo = null
        pickPhoto()
        idle()
        // With photo null the cursor is empty, so the pick yields no file and no PATCH /Users
        // request may be sent.
        assertFalse(backend.requests.contains("PATCH /Users"))

        // A real 4 by 4 PNG on disk, so the path the cursor gives points at a decodable image.
        val photo = File.createTempFile("photo", ".png").apply {
            deleteOnExit()
            ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        Gallery.photo = photo
        pickPhoto()
        waitUntil("the server has the photo") { backend.user(PHONE)!!.photo != null }
        // The server's copy must equal the file byte for byte, so the upload carries the file's
        // content unchanged.
        assertArrayEquals(photo.readBytes(), backend.user(PHONE)!!.photo)
        // The backend builds imageUrl from the image name it is sent, so this checks that the
        // upload is named after the temp file.
        assertTrue(backend.user(PHONE)!!.imageUrl!!.endsWith("/" + photo.name))
    }
}
