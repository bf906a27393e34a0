/*
 * Shows modal Swing dialogs for warnings, confirmations, errors, information and text input, with
 * fixed button labels and default titles. Every message overload ends in msgGenerica, and each
 * shorter overload fills in a default title constant, a null parent component or button index 0
 * before passing on to a longer one. msgGenerica clears the always-on-top flag of the screen from
 * ExecutarNFe.getTela() while the dialog is open and sets it again afterward, so getTela() must
 * return a non-null screen before any message method is called. Text input goes through
 * inputGenerico, which passes its arguments straight to JOptionPane.showInputDialog.
 */
package br.com.prisanor.sinfnfe.funcoes;

import br.com.prisanor.sinfnfe.execute.ExecutarNFe;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class Message {
	/**
	 * Button label sets used as the options array. They are public and not final, so reassigning
	 * one changes the buttons of every dialog that uses it. The returned index counts into the
	 * chosen array, so with ROTULOS_SIM_NAO_CANCELAR 0 is Sim, 1 is Não and 2 is Cancelar.
	 */
	public static Object[] ROTULOS_OK = { "Ok" };
	public static Object[] ROTULOS_OK_CANCELAR = { "Ok", "Cancelar" };
	public static Object[] ROTULOS_SIM_NAO = { "Sim", "Não" };
	public static Object[] ROTULOS_SIM_NAO_CANCELAR = { "Sim", "Não", "Cancelar" };

	/**
	 * Default titles that the shorter overloads use when the caller gives no title.
	 */
	public static String TITULO_MSG_ATENCAO = "Atenção";
	public static String TITULO_MSG_CONFIRMACAO = "Confirmação";
	public static String TITULO_MSG_ERRO = "Erro";
	public static String TITULO_MSG_INFORMACAO = "Informação";

	/**
	 * Because an options array is supplied, Swing draws one button per label and does not use
	 * botoes to choose the buttons. The result is the index of the clicked label, or
	 * JOptionPane.CLOSED_OPTION (-1) if the dialog is closed without a choice. indBtnPadrao must
	 * lie within rotuloBotoes: 1 with ROTULOS_SIM_NAO preselects Não, while 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int msgGenerica(Component controle, Object mensagem, String titulo, int tipoMsg, int botoes, Icon icone, Object[] rotuloBotoes, int indBtnPadrao) {
		int resultado = 0; // 0 = YES_OPTION; 1 = NO_OPTION;
		// The screen loses always-on-top before the modal dialog blocks, and the flag is set again
		// only after showOptionDialog returns.
		ExecutarNFe.getTela().setAlwaysOnTop(false);
		resultado = JOptionPane.showOptionDialog(controle, mensagem, titulo, botoes, tipoMsg, icone, rotuloBotoes, rotuloBotoes[indBtnPadrao]);
		ExecutarNFe.getTela().setAlwaysOnTop(true);
		return resultado;
	}

	/**
	 * 
	 * @param controle Janela para vincular a janela de entrada
	 * @param informacao Informações para exibição (<b>Ex:</b> String)
	 * @param titulo Título da janela
	 * @param tipoMsg Tipo da mensagem
	 * @param icone Ícone a ser utilizado
	 * @param itensComboBox Itens para exibição no JComboBox
	 * @param valorPadrao Valor padrão para a seleção inicial
	 * @return If a string was returned, returns the string.
	 * <BR><B>OBS: Caso o usuário cancele a opção, a função retornará null.</B>
	 */
	public static Object inputGenerico(Component controle, Object informacao, String titulo, int tipoMsg, Icon icone, Object[] itensComboBox, Object valorPadrao) {
		return JOptionPane.showInputDialog(controle, informacao, titulo, tipoMsg, icone, itensComboBox, valorPadrao);
	}
	
	/**
	 * With no combo items the input dialog shows a free text field. The answer comes back as a
	 * String, or null when the user cancels or closes the dialog.
	 */
	public static String inputTexto(Object informacao) {
		Object objResp = inputGenerico(null, informacao, "Requisiï¿½ï¿½o", JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (objResp != null) {
			return objResp.toString();
		}
		return null;
	}
	
	public static int msgAtencao(Component controle, Object mensagem, String titulo) {
		// Single Ok button, so a click returns 0 and closing returns -1. msgErro and msgInformacao
		// follow the same pattern with other message types.
		return msgGenerica(controle, mensagem, titulo, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, ROTULOS_OK, 0);
	}

	public static int msgAtencao(Component controle, Object mensagem) {
		return msgAtencao(controle, mensagem, TITULO_MSG_ATENCAO);
	}

	public static int msgAtencao(Object mensagem) {
		return msgAtencao(null, mensagem);
	}

	/**
	 * Warning-styled yes/no question, where 0 means Sim, 1 means Não and -1 means closed.
	 */
	public static int msgAtencaoConfSimNao(Component controle, Object mensagem, String titulo, int indBtnPadrao) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, ROTULOS_SIM_NAO, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNao(Component controle, Object mensagem, int indBtnPadrao) {
		return msgAtencaoConfSimNao(controle, mensagem, TITULO_MSG_ATENCAO, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNao(Component controle, Object mensagem) {
		// Overloads without indBtnPadrao preselect index 0, the Sim button.
		return msgAtencaoConfSimNao(controle, mensagem, 0);
	}

	public static int msgAtencaoConfSimNao(Object mensagem, int indBtnPadrao) {
		return msgAtencaoConfSimNao(null, mensagem, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNao(Object mensagem) {
		return msgAtencaoConfSimNao(null, mensagem);
	}

	/**
	 * Same as msgAtencaoConfSimNao but with a third Cancelar button, which returns 2.
	 */
	public static int msgAtencaoConfSimNaoCanc(Component controle, Object mensagem, String titulo, int indBtnPadrao) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, ROTULOS_SIM_NAO_CANCELAR, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNaoCanc(Component controle, Object mensagem, int indBtnPadrao) {
		return msgAtencaoConfSimNaoCanc(controle, mensagem, TITULO_MSG_ATENCAO, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNaoCanc(Component controle, Object mensagem) {
		return msgAtencaoConfSimNaoCanc(controle, mensagem, 0);
	}

	public static int msgAtencaoConfSimNaoCanc(Object mensagem, int indBtnPadrao) {
		return msgAtencaoConfSimNaoCanc(null, mensagem, indBtnPadrao);
	}

	public static int msgAtencaoConfSimNaoCanc(Object mensagem) {
		return msgAtencaoConfSimNaoCanc(null, mensagem);
	}

	/**
	 * Uses the question icon instead of the warning icon and defaults to the confirmation title;
	 * otherwise it behaves like the warning yes/no variant.
	 */
	public static int msgConfirmacaoSimNao(Component controle, Object mensagem, String titulo, int indBtnPadrao) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, ROTULOS_SIM_NAO, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNao(Component controle, Object mensagem, int indBtnPadrao) {
		return msgConfirmacaoSimNao(controle, mensagem, TITULO_MSG_CONFIRMACAO, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNao(Component controle, Object mensagem) {
		return msgConfirmacaoSimNao(controle, mensagem, 0);
	}

	public static int msgConfirmacaoSimNao(Object mensagem, int indBtnPadrao) {
		return msgConfirmacaoSimNao(null, mensagem, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNao(Object mensagem) {
		return msgConfirmacaoSimNao(null, mensagem);
	}

	/**
	 * Confirmation with Sim, Não and Cancelar, returning 0, 1 or 2, or -1 when closed.
	 */
	public static int msgConfirmacaoSimNaoCanc(Component controle, Object mensagem, String titulo, int indBtnPadrao) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, ROTULOS_SIM_NAO_CANCELAR, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNaoCanc(Component controle, Object mensagem, int indBtnPadrao) {
		return msgConfirmacaoSimNaoCanc(controle, mensagem, TITULO_MSG_CONFIRMACAO, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNaoCanc(Component controle, Object mensagem) {
		return msgConfirmacaoSimNaoCanc(controle, mensagem, 0);
	}

	public static int msgConfirmacaoSimNaoCanc(Object mensagem, int indBtnPadrao) {
		return msgConfirmacaoSimNaoCanc(null, mensagem, indBtnPadrao);
	}

	public static int msgConfirmacaoSimNaoCanc(Object mensagem) {
		return msgConfirmacaoSimNaoCanc(null, mensagem);
	}

	/**
	 * Error icon with a single Ok button, using the error title unless another is given.
	 */
	public static int msgErro(Component controle, Object mensagem, String titulo) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION, null, ROTULOS_OK, 0);
	}

	public static int msgErro(Component controle, Object mensagem) {
		return msgErro(controle, mensagem, TITULO_MSG_ERRO);
	}

	public static int msgErro(Object mensagem) {
		return msgErro(null, mensagem);
	}

	/**
	 * Information icon with a single Ok button, using the information title unless another is
	 * given.
	 */
	public static int msgInformacao(Component controle, Object mensagem, String titulo) {
		return msgGenerica(controle, mensagem, titulo, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, ROTULOS_OK, 0);
	}

	public static int msgInformacao(Component controle, Object mensagem) {
		return msgInformacao(controle, mensagem, TITULO_MSG_INFORMACAO);
	}

	public static int msgInformacao(Object mensagem) {
		return msgInformacao(null, mensagem);
	}
}
