package com.sydalia.pulse.pulsepoint.sampler;

// This is a marker interface to mark that the implementing classes are meant for being a key.  
public interface NodeKey {

}
