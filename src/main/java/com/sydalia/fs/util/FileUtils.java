package com.sydalia.fs.util;

public class FileUtils
{
}
