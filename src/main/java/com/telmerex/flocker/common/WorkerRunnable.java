package com.telmerex.flocker.common;

import java.util.concurrent.Callable;

abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
    Params[] params;
}
