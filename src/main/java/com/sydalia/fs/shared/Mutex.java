package com.sydalia.fs.shared;

public class Mutex
{
}
