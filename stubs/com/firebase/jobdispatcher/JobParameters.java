package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters (not served): the job a JobService runs.
 */
public class JobParameters {
}
