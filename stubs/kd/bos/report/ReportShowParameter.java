// Stand-in for the low-code platform's report show parameter (kd.bos): a report page is opened with it.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
}
