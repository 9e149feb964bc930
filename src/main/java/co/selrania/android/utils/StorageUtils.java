/*
 * Checks whether external storage is mounted writable, copies local files, reads text assets and
 * downloads URLs to files, either blocking or on an AsyncTask. The copy, asset and download
 * helpers report failure through a false or null return after logging instead of throwing. They
 * close their streams in a finally block.
 */
package co.selrania.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class StorageUtils {
	private final static String TAG = "appstrakt_storage";

    @NonNull
	public static Boolean isExternalStoragWriteAble() {
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts as writable; read-only mounts and every other state, such as
		// removed or unmounted, give false.
		if( Environment.MEDIA_MOUNTED.equals( state ) ) {
			return true;
		} else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
			return false;
		} else {
			return false;
		}
	}

    /**
     * Copies the file <code>name</code> from <code>fromPath</code> to <code>toPath</code>,
     * creating the target directory if needed.
     *
     * @return true if the copy was successful, false otherwise
     */
    @NonNull
    public static Boolean copyFile(@NonNull String fromPath, @NonNull String toPath, @NonNull String name) {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Paths are joined by plain concatenation, so fromPath and toPath need a trailing
            // separator: "/a/" + "b.txt" reads /a/b.txt, while "/a" would read /ab.txt. The mkdirs
            // result is not checked, so a missing directory shows up as FileNotFoundException on
            // open.
            File dir = new File(toPath);
            if (!dir.exists())
                dir.mkdirs();

            in = new FileInputStream(fromPath+name);
            out = new FileOutputStream(toPath+name);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Streams are set to null after a successful close so the finally block does not close
            // them twice; after an exception they stay set and are closed there.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            return true;
        }  catch (FileNotFoundException e) {
            ServiceProvider.get(LoggingService.class).log(TAG, e.getMessage());
            return false;
        }
        catch (Exception e) {
            // Any failure, including a missing source or an unwritable target, is logged and
            // reported as false rather than thrown.
            ServiceProvider.get(LoggingService.class).log(TAG, e.getMessage());
            return false;
        }
        finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    @Nullable
    public static String readAsset(@NonNull Context context, @NonNull String name) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
            String line;
            StringBuilder buf = new StringBuilder();
            // readLine strips line terminators and nothing is appended in their place, so an asset
            // containing "a\nb" comes back as "ab".
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
            return buf.toString();
        } catch (IOException e) {
            ServiceProvider.get( LoggingService.class ).log( StorageUtils.class, e );
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ServiceProvider.get( LoggingService.class ).log( StorageUtils.class, e );
                }
            }
        }
    }

    public static boolean download(@NonNull String from, @NonNull File to) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The URL stream is read in 4096-byte chunks until read reports end of stream. Any
            // exception, from a malformed URL to a failed write, makes the method return false.
            URL u = new URL(from);
            is = u.openStream();

            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[4096];
            int length;

            fos = new FileOutputStream(to);
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return true;
    }

    /**
     * Runs download on a background AsyncTask and returns at once. The boolean result is dropped,
     * so callers cannot learn whether the download succeeded.
     */
    public static void downloadAsync(@NonNull String from, @NonNull File to) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                download( from, to );
                return null;
            }
        }.execute();
    }
}
