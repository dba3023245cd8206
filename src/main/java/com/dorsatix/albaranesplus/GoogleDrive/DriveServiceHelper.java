package com.dorsatix.albaranesplus.GoogleDrive;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive calls of the app: finds or creates the PDF folder and uploads PDFs into it. The work runs
 * on one background thread, in the order it was asked for; the Task listeners run on the main
 * thread.
 */
public class DriveServiceHelper {

    /** Set after a sign-in in TabsConf_Drive; used by the PDF uploads. */
    public static DriveServiceHelper mDriveHelper;

    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Drive client for the app. It talks to Google, unless the default SharedPreferences key
     * "drive_root_url" holds another root URL (e.g. http://127.0.0.1:PORT/ for the local
     * replacement). The sign-in here gives no credential, so requests carry none.
     */
    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(appName);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String rootUrl = pref.getString("drive_root_url", "");
        if (!rootUrl.isEmpty()) {
            builder.setRootUrl(rootUrl);
        }
        return builder.build();
    }

    /**
     * Folder named folderName (inside parentFolderId when it is not null): the first one found,
     * or a new one when none exists.
     */
    public Task<GoogleDriveFileHolder> createFolderIfNotExist(final String folderName, final String parentFolderId) {
        return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws Exception {
                List<GoogleDriveFileHolder> encontradas = buscarCarpetas(folderName, parentFolderId);
                if (!encontradas.isEmpty()) {
                    return encontradas.get(0);
                }
                File metadata = new File()
                        .setName(folderName)
                        .setMimeType(FOLDER_MIME_TYPE);
                if (parentFolderId != null) {
                    metadata.setParents(Collections.singletonList(parentFolderId));
                }
                File carpeta = mDriveService.files().create(metadata).setFields("id, name").execute();
                return new GoogleDriveFileHolder(carpeta.getId(), carpeta.getName());
            }
        });
    }

    /** Folders named folderName that are not in the trash. */
    public Task<List<GoogleDriveFileHolder>> searchFolder(final String folderName) {
        return Tasks.call(mExecutor, new Callable<List<GoogleDriveFileHolder>>() {
            @Override
            public List<GoogleDriveFileHolder> call() throws Exception {
                return buscarCarpetas(folderName, null);
            }
        });
    }

    /**
     * Uploads localFile in one multipart request into folderId ("root" when it is empty).
     */
    public Task<GoogleDriveFileHolder> uploadFile(final java.io.File localFile, final String mimeType, final String folderId) {
        return Tasks.call(mExecutor, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws Exception {
                String padre = (folderId == null || folderId.isEmpty()) ? "root" : folderId;
                File metadata = new File()
                        .setName(localFile.getName())
                        .setParents(Collections.singletonList(padre));
                Drive.Files.Create create = mDriveService.files()
                        .create(metadata, new FileContent(mimeType, localFile))
                        .setFields("id, name");
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                File subido = create.execute();
                return new GoogleDriveFileHolder(subido.getId(), subido.getName());
            }
        });
    }

    private List<GoogleDriveFileHolder> buscarCarpetas(String folderName, String parentFolderId) throws java.io.IOException {
        String q = "mimeType='" + FOLDER_MIME_TYPE + "' and name='" + folderName.replace("\\", "\\\\").replace("'", "\\'")
                + "' and trashed=false";
        if (parentFolderId != null) {
            q += " and '" + parentFolderId + "' in parents";
        }
        FileList lista = mDriveService.files().list()
                .setQ(q)
                .setSpaces("drive")
                .setFields("files(id, name)")
                .execute();
        List<GoogleDriveFileHolder> carpetas = new ArrayList<>();
        for (File f : lista.getFiles()) {
            carpetas.add(new GoogleDriveFileHolder(f.getId(), f.getName()));
        }
        return carpetas;
    }
}
