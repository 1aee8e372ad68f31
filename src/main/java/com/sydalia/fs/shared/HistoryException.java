package com.sydalia.fs.shared;

public class HistoryException extends Exception
{
}
