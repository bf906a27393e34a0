// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package br.com.projetusinformatica.novelty2.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Progress/log window. Content pane (BorderLayout), in this order: [0] header label with the image (NORTH),
 * [1] scroll pane with the read-only log (CENTER), [2] button bar with "Executar" (hidden) and "Fechar" (SOUTH).
 * The add* methods may be called from any thread; the log lines are also echoed to the console.
 */
public class InformationWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JLabel lblHeader = new JLabel();
	private final JTextArea txtLog = new JTextArea();
	private final JButton btnExecute = new JButton("Executar");
	private final JButton btnClose = new JButton("Fechar");
	private final AtomicInteger errorCount = new AtomicInteger();

	public InformationWindow() {
		super("Informações");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		lblHeader.setOpaque(true);
		lblHeader.setBackground(Color.WHITE);
		lblHeader.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		getContentPane().add(lblHeader, BorderLayout.NORTH);

		txtLog.setEditable(false);
		txtLog.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnExecute.setVisible(false);
		btnClose.addActionListener(e -> dispose());
		pnlButtons.add(btnExecute);
		pnlButtons.add(btnClose);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		setSize(new Dimension(700, 450));
		setLocationRelativeTo(null);
	}

	/** Shows the image (file path or classpath resource) in the header; a missing image leaves it empty. */
	public void setImagemPath(String path) {
		URL res = path == null ? null : getClass().getClassLoader().getResource(path);
		lblHeader.setIcon(path != null && new File(path).isFile() ? new ImageIcon(path) : res != null ? new ImageIcon(res) : null);
	}

	public JButton getBtnExecute() {
		return btnExecute;
	}

	public JButton getBtnClose() {
		return btnClose;
	}

	/** Appends a line; null appends a blank line. */
	public void addInformation(String text) {
		append(text == null ? "" : text, false);
	}

	public void addInformationIdent(String text) {
		addInformationIdent(text, 1);
	}

	/** Appends a line indented by four spaces per level. */
	public void addInformationIdent(String text, int level) {
		append("    ".repeat(Math.max(level, 0)) + (text == null ? "" : text), false);
	}

	public void addError(String message) {
		errorCount.incrementAndGet();
		append("ERRO: " + (message == null ? "" : message), true);
	}

	/** Logs the message (or the exception itself when it has none); the stack trace goes to the console. */
	public void addError(Exception e) {
		addError(e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString());
		if (e != null) {
			e.printStackTrace();
		}
	}

	/** Number of addError calls so far. */
	public int getErrorCount() {
		return errorCount.get();
	}

	private void append(String line, boolean error) {
		(error ? System.err : System.out).println(line);
		Runnable r = () -> {
			txtLog.append(line + "\n");
			txtLog.setCaretPosition(txtLog.getDocument().getLength());
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
