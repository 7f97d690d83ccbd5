/*
 * Shows the signed-in user's name and photo, opens personal info, order history and log-out, and
 * lets the user replace the photo from the gallery. onCreateView binds the views and shows the
 * stored user, then the click handlers drive the rest. A photo tap checks storage permission and
 * opens a picker, and onActivityResult turns the chosen file into a base64 UserImage sent through
 * ProfilePresenter. The decoded bitmap waits in a field until the presenter calls onUserUpdate,
 * which draws it. Log-out stores a null user and restarts at SignInActivity in a fresh task.
 */
package ge.lemondo.moitane.shopper.presentation.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.UserEditRequest
import ge.lemondo.moitane.shopper.network.models.UserImage
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.orderhistory.OrderHistoryFragment
import ge.lemondo.moitane.shopper.presentation.personalinfo.PersonalInfoFragment
import ge.lemondo.moitane.shopper.presentation.signin.SignInActivity
import java.io.File
import java.net.URLConnection

class ProfileFragment: Fragment(), IProfileView {
    private lateinit var layout: View
    private lateinit var userImageContainer: FrameLayout
    private lateinit var userIcon: ImageView
    private lateinit var userNameLabel: TextView
    private lateinit var logOutBtn: ViewGroup
    private lateinit var personalInfoBtn: ViewGroup
    private lateinit var orderHistoryBtn: ViewGroup
    /**
     * Created in iniView and set to null in onDestroy.
     */
    private var presenter: ProfilePresenter? = null
    /**
     * Last photo decoded from the gallery, held until onUserUpdate draws it; each new pick
     * overwrites it, with null when decoding fails.
     */
    private var bitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.activity_profile, container, false)
        // iniView must run before setListeners, because the listeners attach to the views that
        // iniView looks up.
        iniView()
        setListeners()
        return layout
    }

    protected fun iniView() {
        presenter = ProfilePresenter(this)
        userNameLabel = layout.findViewById(R.id.profile_username_label)
        userIcon = layout.findViewById(R.id.profile_user_icon)
        userImageContainer = layout.findViewById(R.id.profile_image)
        logOutBtn = layout.findViewById(R.id.profile_log_out_btn)
        personalInfoBtn = layout.findViewById(R.id.profile_personal_info_btn)
        orderHistoryBtn = layout.findViewById(R.id.profile_order_history)

        // Only locally stored data is shown here; with no stored user the label and icon keep
        // their layout defaults.
        val userResponse = LocalDataProvider.getUser(requireContext())

        if(userResponse != null) {
            userNameLabel.text = userResponse.name.toString()
            Glide.with(this).load(userResponse.imageUrl)
                .apply(
                    RequestOptions()
                        .circleCrop()
                )
                .into(userIcon)
        }
    }

    protected fun setListeners() {
        logOutBtn.setOnClickListener {
            showLogOutDialog()
        }
        personalInfoBtn.setOnClickListener {
            (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.home_fragment_container, PersonalInfoFragment()).addToBackStack(null).commit()
        }
        orderHistoryBtn.setOnClickListener {
            (context as HomeActivity).loadFragment(OrderHistoryFragment())
        }
        userImageContainer.setOnClickListener {
            // With the permission already granted the picker opens at once; otherwise a request is
            // made with code 69, the same code the picker uses.
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                pickFromGallery()
            } else {
                ActivityCompat.requestPermissions(
                    context as AppCompatActivity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    69
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Looks only at the first grant result, since one permission is requested.
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFromGallery()
        }
    }

    private fun pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK)
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.type = "image/*"
        //We pass an extra array with the accepted mime types. This will ensure only components with these MIME types as targeted.
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // Launching the Intent
        startActivityForResult(intent, 69)
    }

    private fun showLogOutDialog() {
        val dialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.log_out_dialog)
            .create()
        dialog.show()

        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_rounded_corner_bg))

            // The buttons belong to the custom log_out_dialog layout, so they are looked up
            // through the dialog window.
            val logOutBtn: View = window.findViewById(R.id.log_out)
            logOutBtn.setOnClickListener {
                dialog.dismiss()
                // Stores null as the user before leaving this screen.
                LocalDataProvider.saveUser(requireContext(), null)
                val intent = Intent(context, SignInActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                // from sign-in does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            val cancelLogOutBtn: View = window.findViewById(R.id.cancel_log_out)
            cancelLogOutBtn.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code is RESULT_OK only if the user selects an Image
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                val selectedImage = data.data
                // The DATA column holds a file path, which is then read directly from disk below.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                if (selectedImage != null) {
                    val cursor: Cursor? = requireContext().contentResolver.query(selectedImage, filePathColumn, null, null, null)
                    if (cursor != null) {
                        // A provider with no row or no path column gives no path.
                        val hasRow = cursor.moveToFirst()

                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        // A row whose path column is missing gives index -1, so the path is null
                        // and no upload follows.
                        val imgDecodableString = if (hasRow && columnIndex >= 0) cursor.getString(columnIndex) else null
                        cursor.close()

                        // The bitmap is kept here and shown when onUserUpdate runs, once the
                        // server has the photo. Without a path, or when decodeFile cannot decode the
                        // file, it is null and nothing is sent.
                        bitmap = imgDecodableString?.let { BitmapFactory.decodeFile(it) }
                        if (bitmap != null) {
                            // imgDecodableString is non-null here, since bitmap could only have
                            // been decoded from it.
                            val file = File(imgDecodableString)
                            val image = UserImage()
                            // The type is guessed from the extension: photo.png gives image/png,
                            // and an unknown extension gives null.
                            image.contentType = URLConnection.guessContentTypeFromName(file.name)
                            // NO_WRAP keeps the base64 text on a single line with no line breaks.
                            image.content = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                            image.imageName = file.name
                            val request = UserEditRequest()
                            request.image = image
                            // The token is read for each upload; the result comes back through
                            // onUserUpdate only on success.
                            presenter!!.updateUserImage(request, LocalDataProvider.getToken(requireContext()))
                        }
                    }
                }

            }
        }
    }

    override fun onUserUpdate() {
        updateUserImage()
    }

    private fun updateUserImage() {
        // Draws the bitmap kept by onActivityResult rather than a server URL, so the icon shows
        // the local copy.
        Glide.with(this).load(bitmap)
            .apply(RequestOptions()
                .circleCrop()
            )
            .into(userIcon)
    }

    override fun onDestroy() {
        // Releases the presenter created in iniView.
        presenter = null
        super.onDestroy()
    }

    /**
     * The presenter calls this to build its Retrofit client; the value comes from the env_url
     * preferences file under the key url.
     */
    override fun envUrl(): String {
        // The default URL is used when no "url" entry is stored.
        return requireContext().getSharedPreferences("env_url", Context.MODE_PRIVATE).getString("url", "https://api.grocer.example/v1/").toString()
    }
}
