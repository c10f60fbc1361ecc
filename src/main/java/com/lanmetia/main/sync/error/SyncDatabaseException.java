package com.lanmetia.main.sync.error;

/***************************************************************************************************
 * Exception thrown when sync fails due to a database error.
 **************************************************************************************************/
public class SyncDatabaseException extends Exception {
}
