/*
 * Lets Glide load a Firebase StorageReference directly through a registered model loader.
 * StorageLoader accepts any reference and keys it by the reference's path. StorageFetcher
 * downloads the whole file with getBytes, capped at MAX_DOWNLOAD_SIZE, and hands Glide a
 * ByteArrayInputStream of it or the failure. Because the cache key is only the path, a new file
 * uploaded under the same path can still be served from Glide's caches.
 */
package com.nortaren.thephysicsmachine.custom;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Glide's annotation processor generates GlideApp in this package from this module. It lets
 * GlideApp load a StorageReference by downloading the file's bytes.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    /**
     * Largest image downloaded, 10 MB; a bigger file fails the load.
     */
    private static final long MAX_DOWNLOAD_SIZE = 10 * 1024 * 1024;

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Glide calls this once while building its registry, and the factory then builds the
        // loader for StorageReference to InputStream.
        registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // StorageLoader holds no state, so making a new one per build is enough, and
                // teardown has nothing to release.
                return new StorageLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class StorageLoader implements ModelLoader<StorageReference, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
            // Keyed by path, so the same file is served from Glide's caches.
            return new LoadData<>(new ObjectKey(reference.getPath()), new StorageFetcher(reference));
        }

        @Override
        public boolean handles(@NonNull StorageReference reference) {
            // Every StorageReference is accepted without any check.
            return true;
        }
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /**
         * Runs on a Glide thread; the download's listeners run on the main thread, and Glide moves
         * the result back to its own thread.
         */
        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // The whole file is read into memory; if it is larger than the cap, the task fails and
            // Glide gets onLoadFailed.
            reference.getBytes(MAX_DOWNLOAD_SIZE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // Glide decodes the image from this in-memory stream.
                    callback.onDataReady(new ByteArrayInputStream(bytes));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    callback.onLoadFailed(e);
                }
            });
        }

        /**
         * Nothing to close, because the stream wraps an in-memory array.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the bytes came over the network, which Glide's disk cache
            // strategy uses when deciding what to store.
            return DataSource.REMOTE;
        }
    }
}
