package com.sydalia.fs.reports.db.forecast;

public class HoltWintersModel
{
}
