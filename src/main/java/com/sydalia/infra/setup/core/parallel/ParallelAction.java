package com.sydalia.infra.setup.core.parallel;

/**
 * Kinds of setup session events carried by a ParallelRequest; EntryParallelism sends COLLECTION.
 */
public enum ParallelAction
{
  COLLECTION,
  SETUP_END,
  ACTION_ITEMS,
  SESSION_END,
}
