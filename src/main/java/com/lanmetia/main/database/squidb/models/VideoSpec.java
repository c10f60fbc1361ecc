package com.lanmetia.main.database.squidb.models;

/**
 * Empty class with no members.
 */
public class VideoSpec
{
}
