package androidx.work.impl;

/** Stand-in for the work scheduler's database. */
public class WorkDatabase {
}
