package com.lansalio.fluenz.view;

public enum FlashcardType {
    OLD_SCHOOL, WRITING, SUPER_MIX
}
