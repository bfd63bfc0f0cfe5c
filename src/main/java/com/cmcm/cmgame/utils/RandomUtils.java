package com.cmcm.cmgame.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    /** A number from 0 to bound, bound excluded. */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
