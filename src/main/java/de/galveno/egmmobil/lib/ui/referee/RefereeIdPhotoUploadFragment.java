/*
 * Shows the referee's ID card photos and photo status, and lets the user upload a new photo. When
 * the view is created, and on each Observer notification, it asks ServiceManager to retrieve the
 * ID card. A successful result makes refreshData reload the card from local persistence and fill
 * the two image views and the status label. The upload button opens a 3:4 image picker. The picked
 * image comes back through onActivityResult, where it is shown at once, read into bytes,
 * Base64-encoded and posted with a separate receiver.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePicker;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.vo.RefereeIdCardVo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class RefereeIdPhotoUploadFragment extends Fragment implements Observer
{
    /**
     * The picked image is written straight into this view in onActivityResult, before the server
     * has answered.
     */
    private ImageView unconfimedPhoto;

    /**
     * refreshData hides this spinner when it finishes, whether or not a card was loaded.
     */
    private View mProgressSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.referee_id_photo, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        getResources();
        unconfimedPhoto = getView().findViewById(R.id.unconfimedPhoto);
        mProgressSpinner = view.findViewById(R.id.progress_webview);
        Button btnUpload = getView().findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openPicker();
            }
        });

        // Runs on every view creation, so the card is fetched again each time the view is rebuilt.
        requestList();
    }


    @Override
    public void update(Observable o, Object arg)
    {
        // Any notification refetches the card; the Observable and the argument are ignored.
        requestList();
    }

    private void requestList()
    {
        // The callback does not read the card from the result Bundle; on success it reloads it
        // from persistence in refreshData.
        ServiceManager.getInstance(getActivity()).retrieveRefereeIdCard(getCallback());
    }

    private void setProgress(boolean show)
    {
        // Hiding happens only when the spinner is currently visible; showing always sets it
        // visible.
        if (show)
            mProgressSpinner.setVisibility(View.VISIBLE);
        else
        if (mProgressSpinner.getVisibility() == View.VISIBLE)
            mProgressSpinner.setVisibility(View.GONE);
    }

    private void refreshData()
    {
        // Results can arrive after the fragment has lost its activity or view, and the lookups
        // below would then fail on null.
        if (getActivity() == null || getView() == null)
            return;
        RefereeIdCardVo refereeIdCardVo = PersistenceFacadeFactory.getInstance(getActivity().getApplicationContext()).loadRefereeIdCard();


        // A missing card leaves the views as they are, but the spinner is still hidden below.
        if (refereeIdCardVo != null) {

            if (refereeIdCardVo.getPhotoBitmap() != null) {
                ImageView image = getView().findViewById(R.id.photo);
                image.setImageBitmap(refereeIdCardVo.getPhotoBitmap());
            }

            if (refereeIdCardVo.getUnconfimedPhotoBitmap() != null) {
                ImageView image = getView().findViewById(R.id.unconfimedPhoto);
                image.setImageBitmap(refereeIdCardVo.getUnconfimedPhotoBitmap());
            }

            // The label changes only when a status is present. Codes 1 to 4 each have their own
            // text, and any other value, for example 0 or 5, gets the default text.
            if(refereeIdCardVo.getPhotoStatusInt()!=null)
            {

                String mStatus = "";
                switch(refereeIdCardVo.getPhotoStatusInt())
                {
                    case 1:
                        mStatus = "Kein Foto vorhanden";
                        break;
                    case 2:
                        mStatus = "Foto ist ungeprüft";
                        break;
                    case 3:
                        mStatus = "Foto ist geprüft";
                        break;
                    case 4:
                        mStatus = "Foto ist abgelehnt";
                        break;
                    default:
                        mStatus = "Foto ist ungültig";
                        break;
                }

                TextView lblStatus = getView().findViewById(R.id.lblStatus);
                lblStatus.setText(mStatus);
            }
        }

        setProgress(false);
    }

    private ResultReceiver getCallback()
    {
        // onDialogClose also calls refreshData, so the views reload from persistence on that path
        // too.
        return new DfbnetResultReceiver(getActivity(), null)
        {
            @Override
            protected void onDialogClose(int resultCode, Bundle resultData)
            {
                refreshData();
            }

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData)
            {
                // Skips the result if the fragment is no longer attached, because getActivity
                // could then be null.
                if (!isAdded())
                    return;
                if (resultCode != Constants.RESULT_OK)
                {
                    new DFBAlertDialogBuilder(getActivity())
                            .showError(R.string.refereeIdCardErrNoValidId);

                } else {

                    refreshData();
                }
            }
        };
    }


    /**
     * Unlike getCallback, a successful upload triggers no refresh, and onDialogClose does nothing.
     * Only a failure shows the error dialog.
     */
    private ResultReceiver getCallbackUpload()
    {
        return new DfbnetResultReceiver(getActivity(), null)
        {
            @Override
            protected void onDialogClose(int resultCode, Bundle resultData)
            {
            }
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData)
            {
                if (!isAdded())
                    return;
                if (resultCode != Constants.RESULT_OK)
                {
                    new DFBAlertDialogBuilder(getActivity())
                            .showError(R.string.refereeIdCardErrNoValidId);

                }
            }
        };
    }

    private void openPicker()
    {
        // The picker result arrives in onActivityResult. A 375 by 500 maximum keeps the same 3:4
        // ratio as the crop.
        ImagePicker.Companion.with(this)
                .crop(3f, 4f)
                .compress(500)
                .maxResultSize(375, 500)
                .start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // On success, the Intent's data carries the URI of the cropped image.
        if (resultCode == Activity.RESULT_OK) {
            Uri fileUri = data.getData();

            // The status text set here is the same text refreshData uses for status code 2, so the
            // screen reflects the upload before any reload.
            unconfimedPhoto.setImageURI(fileUri);
            TextView lblStatus = getView().findViewById(R.id.lblStatus);
            lblStatus.setText("Foto ist ungeprüft");

            InputStream imageStream = null;
            try {
                imageStream = getContext().getContentResolver().openInputStream(
                        fileUri);


                // The whole image is read into memory. Base64.DEFAULT wraps its output into lines.
                byte[] byteFile = getBytes(imageStream);

                String encString = Base64.encodeToString(byteFile, Base64.DEFAULT);

                // Uses the upload receiver, which only reports failures.
                ServiceManager.getInstance(getActivity()).postRefereePhoto(getCallbackUpload(), encString);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed on every path. The catch blocks only log, so a failed read
                // skips the upload without telling the user.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // Picker errors show the library's message. Any other result code, such as a cancel,
            // shows a short no-image toast.
            Toast.makeText(getContext(), ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Kein Bild ausgewählt", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads in 1024-byte chunks until read returns -1 and collects them; a 2500-byte stream takes
     * reads of 1024, 1024 and 452. The stream is not closed here; the caller closes it.
     */
    public byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1)
            bos.write(buf, 0, len);
        buf = bos.toByteArray();

        return buf;
    }
}
