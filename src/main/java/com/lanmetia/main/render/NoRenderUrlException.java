package com.lanmetia.main.render;

/***************************************************************************************************
 * Simple exception that is thrown if no renders are available for a given video.
 **************************************************************************************************/
public class NoRenderUrlException extends Exception {

}
