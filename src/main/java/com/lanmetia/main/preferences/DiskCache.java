/*
 * Keeps byte streams in an LRU disk cache under a named subdirectory of the app's cache area,
 * preferring the external cache directory when it is usable. put streams data into a new entry and
 * commits it, get reads a whole entry into memory, contains checks for presence, and clear deletes
 * everything. I/O failures in get, contains and clear are logged and reported as null, false or
 * nothing, while put rethrows them.
 */
package com.lanmetia.main.preferences;

import android.content.Context;
import android.os.Environment;

import com.lanmetia.main.session.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache
{

    private com.jakewharton.disklrucache.DiskLruCache cache;

    public DiskCache( Context context, String dir, int version )
    {
        try {
            // The version argument goes in as the maximum cache size in bytes; the app version is
            // fixed at 1 and each entry holds one value. If opening fails, the error is logged and
            // cache stays null.
            cache = com.jakewharton.disklrucache.DiskLruCache.open( cacheFile( context, dir ), 1, 1, version );
        }
        catch( IOException e ) {
            timber.log.Timber.e( e, "Failed to open" );
        }
    }

    private boolean writeEntry( InputStream in, com.jakewharton.disklrucache.DiskLruCache.Editor entry ) throws IOException
    {
        OutputStream out = null;
        try {
            // Writes value slot 0 through an 8 KB buffer; the output is closed in finally so the
            // entry file is complete before the caller commits, while the input stream stays open
            // and remains the caller's to close.
            out = new BufferedOutputStream( entry.newOutputStream( 0 ), 8192 );
            com.google.common.io.ByteStreams.copy( in, out );
        }
        finally {
            if( out != null ) out.close();
        }

        return true;
    }

    private File cacheFile( Context context, String dir )
    {
        File cacheDir = null;

        // The external cache is tried when storage is mounted or when it isn't removable; if that
        // directory comes back null, the internal cache directory is used instead.
        if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) || !DeviceUtils.isStorageRemovable() ) {
            cacheDir = DeviceUtils.getDiskCacheDir( context );
        }

        String cachePath = ( cacheDir == null ? context.getCacheDir() : cacheDir ).getPath();

        return new File( cachePath + File.separator + dir );
    }

    public void put( String key, InputStream instream ) throws IOException
    {
        com.jakewharton.disklrucache.DiskLruCache.Editor entry = null;
        try {
            // edit returns null while another edit of the same key is open, and the method then
            // returns without writing or throwing.
            entry = cache.edit( key );
            if( entry == null ) {
                return;
            }

            if( writeEntry( instream, entry ) ) {
                // everything to commit
                cache.flush();
                entry.commit();
            }
            else {
                // somethings wrong
                entry.abort();
            }
        }
        catch( IOException e ) {
            // The half-written entry is aborted so the key keeps its previous state; a failure
            // while aborting is ignored so the original exception is the one rethrown.
            if( entry != null ) {
                try {
                    entry.abort();
                }
                catch( IOException ignored ) {
                }
            }

            throw e;
        }
    }

    public byte[] get( String key )
    {
        byte[] byteArray = null;
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        try {
            // A null snapshot means the key is absent or its entry is not currently readable.
            snapshot = cache.get( key );

            if( snapshot == null ) {
                return null;
            }

            InputStream in = snapshot.getInputStream( 0 );

            if( in != null ) {
                byteArray = com.google.common.io.ByteStreams.toByteArray( in );
            }
        }
        catch( IOException e ) {
            timber.log.Timber.e( e, "Failed to get byte array from cache" );
        }
        finally {
            if( snapshot != null ) {
                // Closing the snapshot releases its open file streams, whether or not the read
                // succeeded.
                snapshot.close();
            }
        }

        return byteArray;
    }

    public boolean contains( String key )
    {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get( key );

            // The snapshot is opened only to test existence and is closed in finally before the
            // result reaches the caller.
            return snapshot != null;
        }
        catch( IOException e ) {
            timber.log.Timber.e( e, "Failed to get snapshot of entry with key '%s'", key );
        }
        finally {
            if( snapshot != null ) {
                snapshot.close();
            }
        }

        return false;
    }

    public void clear()
    {
        try {
            // delete also closes the cache, so this instance can't store or read entries
            // afterwards.
            cache.delete();
        }
        catch( IOException e ) {
            timber.log.Timber.e( e, "Failed to clear cache" );
        }
    }
}
