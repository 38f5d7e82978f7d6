package com.telmerex.locker.api.dtd;

public class UpdateSceneResResult extends BaseResult {
    private static final long serialVersionUID = 1L;
}
