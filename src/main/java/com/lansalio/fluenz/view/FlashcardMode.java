/*
 * Three flashcard modes, held as plain constants with no fields or behaviour.
 */
package com.lansalio.fluenz.view;

public enum FlashcardMode {
    LINEAR, RANDOM, SUPER_RANDOM
}
