/*
 * Edits an image field of a record: it shows the image stored for the field and lets the user
 * replace it from camera or gallery, clear it, view it full screen, save it to the device or share
 * it. The editor's value is a file GGUID plus a display name. They are read from the field on
 * first creation, restored from saved state afterwards, and packed into JSON when the value is
 * read. refreshViews asks the file manager for the file, and the manager's callbacks then load the
 * image, report download progress or show an error. Picked images are written through the file
 * manager and their GGUIDs are tracked, so that confirming or clearing the edit can delete the
 * copies that were not kept.
 */
package info.done.nios4.editing.editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.lorenzostanco.utils.ToastQueue;
import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ImageViewerActivity;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import timber.log.Timber;

import static org.apache.commons.lang3.StringUtils.defaultIfBlank;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * Registers itself as the file manager's callback, so download results arrive through
 * onFileManagerFile, onFileManagerDownloadProgress and onFileManagerError.
 */
public class CampoEditorImmagineFragment extends CampoEditorFragment implements SynconeFileManager.FileCallback {

    // Views
    private View buttonView;
    private View buttonSave;
    private View buttonShare;
    private ImageView image;
    private TextView imageMessage, imageTitle;
    private MaterialProgressBar progressBar;

    // Business
    private Database database;
    private SynconeFileManager fileManager;
    /**
     * A null or blank GGUID means the field has no image; every view state and the saved value are
     * derived from this pair, which Icepick keeps across recreation.
     */
    @State String valueGGUID = null;
    @State String valueNome = null;
    /**
     * GGUIDs of files written from picks during this edit; confirmCampoEditorValue deletes all but
     * the kept one, clearCampoEditorValue deletes all of them.
     */
    HashSet<String> temporaryFilesGGUIDs = new HashSet<>();

    @Override
    protected boolean requiresKeyboardOnStart() {
        // The editor has no text input, so no keyboard is shown on start.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // UI
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_campo_editor_immagine, container, false);
        // Restored before setup, so refreshViews below already sees the saved GGUID and name.
        Icepick.restoreInstanceState(this, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        buttonView = view.findViewById(R.id.view);
        buttonSave = view.findViewById(R.id.save);
        buttonShare = view.findViewById(R.id.share);
        image = view.findViewById(R.id.image);
        image.setOnClickListener((v) -> valueOpenViewer());
        imageTitle = view.findViewById(R.id.image_title);
        imageMessage = view.findViewById(R.id.image_message);
        // Edit and delete are wired only when editable, and both methods check editable again
        // before acting.
        if(editable) {
            view.findViewById(R.id.edit).setOnClickListener((v) -> valueEdit());
            view.findViewById(R.id.delete).setOnClickListener((v) -> valueDelete());
        } else {
            view.findViewById(R.id.edit).setVisibility(View.GONE);
            view.findViewById(R.id.delete).setVisibility(View.GONE);
        }
        buttonView.setOnClickListener((v) -> valueOpenViewer());
        buttonSave.setOnClickListener((v) -> valueSaveToDevice());
        buttonShare.setOnClickListener((v) -> valueShare());

        // Built with the view, so that a chooser result that arrives after recreation still
        // finds a picker to handle it.
        imagePicker = new EasyImage.Builder(context)
                .setChooserTitle(getString(R.string.CHOOSE_IMAGE))
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .allowMultiple(false)
                .build();

        database = DatabaseManager.getCurrentDatabaseNN(context);
        fileManager = database.fileManager(context);

        // Only on first creation is the value read from the field; after recreation the restored
        // value, possibly a new pick or a deletion, must not be overwritten.
        if(savedInstanceState == null) {
            valueGGUID = SynconeFileManager.getFileGGUIDForCampo(campo);
            if(valueGGUID != null) {
                // getName drops any directory part, e.g. "dir/photo.jpg" becomes "photo.jpg"; the
                // name stays null when the field has no GGUID.
                valueNome = FilenameUtils.getName(SynconeFileManager.getFileNameForCampo(campo));
            }
        }

        refreshViews();

        return view;
    }

    private void valueEdit() {
        if(!editable) return;

        // Camera permission is required first because the chooser offers the camera; if it is
        // denied, a toast is queued and no chooser opens.
        Dexter.withActivity(getActivity())
            .withPermission(Manifest.permission.CAMERA)
            .withListener(new BasePermissionListener() {

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    imagePicker.openChooser(CampoEditorImmagineFragment.this);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    ToastQueue.enqueue(getContext(), R.string.UNABLE_TO_COMPLETE_OPERATION, Toast.LENGTH_SHORT);
                }

            }).check();
    }

    private void valueOpenViewer() {
        File localFile = getLocalFileOrNull();
        if(localFile != null) {
            ImageViewerActivity.startActivity(requireContext(), localFile);
        }
    }

    private void valueSaveToDevice() {
        // A blank name falls back to the GGUID, then the result is sanitized before being used as
        // the exported file name.
        String fileName = SynconeFileManager.sanitizeFileName(defaultIfBlank(valueNome, valueGGUID));
        CampoEditorUtilsFile.valueSaveToDevice(this, getLocalFileOrNull(), fileName,"image/*");
    }

    private void valueShare() {
        String fileName = SynconeFileManager.sanitizeFileName(defaultIfBlank(valueNome, valueGGUID));
        CampoEditorUtilsFile.valueShare(this, getLocalFileOrNull(), fileName,"image/*");
    }

    /**
     * Only the value is cleared; the stored file is not touched here, and the packed value becomes
     * empty.
     */
    private void valueDelete() {
        if(!editable) return;

        valueGGUID = null;
        valueNome = null;

        refreshViews();
    }

    private void refreshViews() {
        refreshLocalFileButtons();
        // Loading a null file clears the ImageView, so a previous image does not stay visible
        // while the new file is being fetched.
        Picasso.with(getActivity()).load((File)null).into(image);
        imageMessage.setVisibility(View.GONE);
        imageTitle.setText(valueNome);
        imageTitle.setVisibility(isBlank(valueNome) ? View.GONE : View.VISIBLE);
        if(isNotBlank(valueGGUID)) {
            progressBar.setProgress(0);
            // The callback is passed through a WeakReference, and each callback returns early when
            // the fragment is no longer attached.
            fileManager.getFileForCampo(getContext(), campo, valueGGUID, new WeakReference<SynconeFileManager.FileCallback>(this));
        } else {
            imageMessage.setText(R.string.EDITOR_FILE_EMPTY);
            imageMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View, save and share need a file on disk; while it is missing, for instance during a
     * download, they are disabled and dimmed to 0.2 alpha.
     */
    private void refreshLocalFileButtons() {
        boolean localFile = getLocalFileOrNull() != null;
        buttonView.setAlpha(localFile ? 1 : 0.2f);
        buttonView.setEnabled(localFile);
        buttonSave.setAlpha(localFile ? 1 : 0.2f);
        buttonSave.setEnabled(localFile);
        buttonShare.setAlpha(localFile ? 1 : 0.2f);
        buttonShare.setEnabled(localFile);
    }

    private File getLocalFileOrNull() {
        File file = fileManager.getFileForCampo(campo, valueGGUID);
        // Returns null when the GGUID is blank, the manager returns no file, or the file does not
        // exist on disk.
        return !isNotBlank(valueGGUID) || file == null || !file.exists() ? null : file;
    }

    @Override
    public void onFileManagerFile(File file) {
        if(!isAdded() || getActivity() == null) return;

        // Before layout, the width can be 0, in which case the editor_popup_width dimension is
        // used; a height of 0 in resize lets Picasso keep the aspect ratio.
        int maxWidth = image.getWidth();
        if(maxWidth <= 0) maxWidth = getResources().getDimensionPixelSize(R.dimen.editor_popup_width);
        Picasso.with(getActivity()).load(file).resize(maxWidth, 0).into(image);

        refreshLocalFileButtons();
    }

    @Override
    public void onFileManagerDownloadProgress(int current, int max) {
        if(!isAdded() || getActivity() == null) return;

        progressBar.setMax(max);
        // The animated progress overload exists only from API 24 (N); older versions jump straight
        // to the value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressBar.setProgress(current, true);
        else
            progressBar.setProgress(current);
    }

    @Override
    public void onFileManagerError(Exception error) {
        if(!isAdded() || getActivity() == null) return;

        if(error != null) {
            Timber.w(error);
            // A non-null error reads as "file missing" for a local database and as a download
            // failure otherwise; a null error is shown as an empty field.
            imageMessage.setText(getString(database.local ? R.string.ERR_FILE_NOT_EXIST : R.string.EDITOR_FILE_DOWNLOAD_ERROR));
        } else {
            imageMessage.setText(R.string.EDITOR_FILE_EMPTY);
        }
        imageMessage.setVisibility(View.VISIBLE);

        refreshLocalFileButtons();
    }

    ////////////////////////////////////////////////////////////////////////
    // Data persistence
    ////////////////////////////////////////////////////////////////////////

    @Override
    protected Object getCampoEditorValue() {
        // After valueDelete both parts are null, which is what gets packed as the cleared value.
        return SynconeFileManager.packJsonObject(valueGGUID, valueNome);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void confirmCampoEditorValue() {
        // Cancella i file temporanei
        temporaryFilesGGUIDs.remove(valueGGUID);
        // The kept GGUID was removed from the set just above, so only discarded picks are deleted:
        // picking A then B and confirming deletes A and keeps B.
        for (String f : temporaryFilesGGUIDs) {
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, f));
        }

        super.confirmCampoEditorValue();
    }

    @Override
    protected void clearCampoEditorValue() {
        // Cancella i file temporanei
        for (String f : temporaryFilesGGUIDs) {
            // On clear, every pick from this edit is deleted, including the current one, since the
            // edited value is discarded.
            FileUtils.deleteQuietly(fileManager.getFileForCampo(campo, f));
        }

        super.clearCampoEditorValue();
    }

    ////////////////////////////////////////////////////////////////////////
    // Gestisce la ricezione dei file dalla Intent
    ////////////////////////////////////////////////////////////////////////

    private EasyImage imagePicker = null;

    private void showPickerError(Throwable error) {
        // The error is always logged, but the dialog is shown only while the fragment is attached
        // to an activity.
        if(error != null) Timber.e(error);
        if(isAdded() && getActivity() != null) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setTitle(R.string.GENERIC_ERROR);
            dlgAlert.setMessage(R.string.GENERIC_ERROR_MSG);
            dlgAlert.setPositiveButton(R.string.OK, null);
            dlgAlert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker exists only once the view has been created; a result that arrives earlier is
        // passed to super only.
        if(imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data, requireActivity(), new EasyImage.Callbacks() {
                @Override
                public void onMediaFilesPicked(@NonNull MediaFile[] imageFiles, @NonNull MediaSource source) {
                    try {
                        // The picker allows a single file, so only the first entry is used.
                        if(imageFiles.length > 0) {
                            File file = imageFiles[0].getFile();
                            // The picked file is copied into the manager's storage under a new
                            // GGUID, then its name is guessed from the file, its source and the
                            // field.
                            valueGGUID = fileManager.writeFileForCampo(campo, file);
                            valueNome = fileManager.guessFileNameForCampo(file, source, campo, valueGGUID);
                            // Recorded as temporary, so the copy is deleted if the edit is
                            // cleared, or if another pick replaces it before confirming.
                            temporaryFilesGGUIDs.add(valueGGUID);

                        }

                        // Runs even when no file came back, which simply redraws the current
                        // value.
                        refreshViews();
                    } catch (Exception e) {
                        // A failure while writing or naming the file shows the generic error
                        // dialog; the value may already hold the new GGUID if only naming failed.
                        if(isAdded() && getActivity() != null) {
                            showPickerError(e);
                        }
                    }
                }

                @Override
                public void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source) {
                    showPickerError(error);
                }

                @Override
                public void onCanceled(@NonNull MediaSource source) {
                    // Canceled
                }
            });
        }
    }

}
