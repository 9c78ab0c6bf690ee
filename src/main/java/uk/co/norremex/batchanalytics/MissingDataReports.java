/*
 * Declares an empty class that holds no fields, constructors or methods.
 */
package uk.co.norremex.batchanalytics;

public class MissingDataReports {

}
