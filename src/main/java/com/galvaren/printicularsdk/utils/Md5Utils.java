package com.galvaren.printicularsdk.utils;

import com.amazonaws.util.BinaryUtils;

import java.io.File;
import java.io.IOException;

/**
 * MD5 checksums of files, as lower-case hex, from the AWS core's digest.
 */
public class Md5Utils {

    public String calculateMD5(File file) throws IOException {
        return BinaryUtils.toHex(com.amazonaws.util.Md5Utils.computeMD5Hash(file));
    }
}
