/*
 * Holds the header data of a fiscal note as a mutable bean: identity, dates, party, tax totals,
 * transport, import data, observation texts and contingency state, for the concrete subclasses of
 * this abstract base. Most members only store and return a field, but a few getters compute their
 * result. The date getters prefer a yyyy-MM-dd text over the stored Date. getDtEmissao fills
 * itself from the note date or the clock, and getFinalidade defaults to 1. getForCli and
 * getCReceberPagar load through DAO singletons on first use and keep the result in the field, so
 * their key fields must be set before that first call.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.base;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;
import br.com.prisanor.sinfnfe.dao.ForCliDAO;
import br.com.prisanor.sinfnfe.model.ForCli;
import br.com.prisanor.sinfnfe.model.creceber.CReceberDAO;
import br.com.prisanor.sinfnfe.model.creceber.CReceberPagar;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalRecebimentoNFCe;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

/**
 * Abstract, so only subclasses are instantiated, and the list getters that return null here can be
 * overridden by them. No locking guards the lazily filled fields (forCli, dtEmissao,
 * cReceberPagar), so an instance should be used from one thread at a time.
 */
public abstract class NotaFiscal extends BasicPojo {

	private static final long serialVersionUID = 919235467160308120L;
	private NotaFiscalRetorno retorno;
	private NotaFiscalRecibo recibo;
	private String motivo;
	private String idMaquina;
	private String referencia;
	/**
	 * Paired with dataStr: getData returns the parsed text whenever dataStr is not clear per
	 * UtilFunc.isClear, so a set dataStr hides this Date entirely.
	 */
	private Date data;
	private String dataStr;
	private Integer nseqVendasCompras;
	private Integer nforcli;
	private String nempresa;
	/**
	 * Lazy cache for the party record; null means not loaded yet, and getForCli fills it on first
	 * access.
	 */
	private ForCli forCli;
	private String cnpjForcliDigitado;
	private String nomeForliDigitado;
	private String enderecoForcliDigitado;
	private String numeroNF;
	/**
	 * Filled in by getDtEmissao when still null; the neighbouring dtEmissaoStr is never read by
	 * that getter, unlike the other text and Date pairs.
	 */
	private Date dtEmissao;
	private String dtEmissaoStr;
	private String horaEmissao;
	/**
	 * dtSaidaStr, when not clear, takes priority over this Date in getDtSaida.
	 */
	private Date dtSaida;
	private String dtSaidaStr;
	private String naturezaOperacao;
	private String tipoPagamento;
	private String modeloEspecie;
	private Integer totalProdutos;
	private Integer totalServicos;
	private BigDecimal vrISSBaseCalc;
	private BigDecimal vrISS;
	private BigDecimal vrBaseICMS;
	private BigDecimal vrICMS;
	private BigDecimal vrICMSRepasse;
	private BigDecimal vrICMSRepasseReducao;
	private BigDecimal vrICMSCredito;
	private BigDecimal vrBaseSTICMS;
	private BigDecimal vrSTICMS;
	private BigDecimal vrSeguro;
	private BigDecimal vrFrete;
	private BigDecimal vrOutrasDespAc;
	private BigDecimal vrMatEmpServicos;
	private BigDecimal vrIPI;
	private BigDecimal vrTotalProdutos;
	private BigDecimal vrTotalServicos;
	private BigDecimal vrDescontos;
	private BigDecimal vrDescontosServicos;
	private BigDecimal vrContabil;
	private BigDecimal vrIRRFServicos;
	private BigDecimal vrTotalIPIDesolvido;
	private String cfop;
	private String cfopServico;
	/**
	 * Null means unset here, but getFinalidade reports it as 1, so callers never see null through
	 * the getter.
	 */
	private Integer finalidade;
	/**
	 * Primitive booleans, so both flags start false until a setter runs.
	 */
	private boolean modoContingencia;
	private boolean epecAutorizado;
	private String chaveAcesso;
	private Integer tipoFrete;
	private BigDecimal totalPIS;
	private BigDecimal totalCOFINS;
	private BigDecimal totalPISServicos;
	private BigDecimal totalCOFINSServicos;
	private String serie;
	private String volumeEspecie;
	private String volumeMarca;
	private String volumeNumero;
	private BigDecimal volumePesoBruto;
	private BigDecimal volumePesoLiquido;
	private BigDecimal volumeQuantidade;
	private String veiculoPlaca;
	private Integer nseqTransportadora;
	private String obs;
	private String obsAux;
	private String obsReducaoICMS;
	private String obsRepasseICMS;
	private String obsCreditoICMS;
	private String obsMatPrimaAplicProd;
	private String obsSt;
	private String obsIsentoICMS;
	private String obsIsentoIPI;
	private String obsSistema;
	private String observacaoFcp;
	private List<NotaFiscalObsPadrao> obsPadroes;
	/**
	 * Compared as text by isNFeComplementar, where "1", "2" and "3" mark a complementary note.
	 */
	private String situacaoNota;
	private Integer tipoContingencia;
	private Integer ambiente;
	private String ufEmbarque;
	private String locEmbarque;
	private String locDespacho;
	private String codigoPais;
	private String pais;
	private String valorExtenso;
	private String numeroDI;
	/**
	 * Import registration and clearance dates each have a Date and a yyyy-MM-dd text; the text
	 * wins in the matching getter.
	 */
	private Date dataRegistro;
	private String dataRegistroStr;
	private Date dataDesembaraco;
	private String dataDesembaracoStr;
	private String codExportador;
	private BigDecimal vrBCImportacao;
	private BigDecimal vrDespesasAduaneiras;
	private BigDecimal vrImpostoImportacaoTot;
	/**
	 * Lazy cache filled by getCReceberPagar from CReceberDAO; there is no setter, so once non-null
	 * it is only replaced by a new instance.
	 */
	private List<CReceberPagar> cReceberPagar;
	private BigDecimal vrTributosFederal;
	private BigDecimal vrTributosEstadual;
	private BigDecimal vrTributosMunicipal;
	private BigDecimal vrIcmsFCPUfDestino;
	private BigDecimal vrIcmsUfDestino;
	private BigDecimal vrIcmsUfOrigem;
	private BigDecimal vrFCP;
	private BigDecimal vrFCPST;
	private BigDecimal vrFCPSTRet;
	/**
	 * Contingency date: getDataContigencia only parses dataContigenciaStr when this Date is also
	 * non-null.
	 */
	private Date dataContigencia;
	private String dataContigenciaStr;
	private String horaContigencia;
	private String digValNfce;
	private String qrCodeNfce;
	private boolean envioCreceber;
	private Integer indicadorPresenca;
	private Integer indicadorLocalOperacao;
	private Integer tipoConsumidor;
	private Integer viaTransporte;
	private BigDecimal valorARFMM;
	private Integer formaIntermediacao;
	private String cnpjAdquirinteEncomendante;
	private String ufAdquirinteEncomendante;
	private String obsTributosAproximados;
	private String obsImcsInterestadualNaoContribuinte;
	private String tipoDescontoNF;
	private boolean informarEmissaoManualmente;
	private Integer formaPagementoNFe;
	private BigDecimal vrTotalImcsDesonerado;
	private String numeroEndForcliDigitado;
	private String complementoEndForcliDigitado;
	private String bairroEndForcliDigitado;
	private String cepEndForcliDigitado;
	private String ufEndForcliDigitado;
	private String cidadeEndForcliDigitado;
	private String codIbgeEndForcliDigitado;
	private String indicadorIntermediador;
	private String intermediadorCNPJ;
	private String intermediadorIdentificadorCadastro;
	private String descricaoFormaPagamentoNFe;
	private BigDecimal vrBCImportacaoTot;
	private BigDecimal vrImpostoImportacao;
	private BigDecimal vrIOF;
	private String codFabricante;
	private String numeroPedidoDeCompra;
	private BigDecimal vrTotalAcrescimo;
	private String horaSaiEnt;
	private String cooVinculadoPDV;
	private String maqRegVinculadoPDV;
	private String modEspVinculadoPDV;
	/**
	 * History ids; idForcliHistorico is one of the three keys getForCli passes to ForCliDAO.
	 */
	private Long idEmpresaHistorico;
	private Long idForcliHistorico;
	private Long idTransportadoraHistorico;
	private Long idVeiculosHistorico1;
	private Long idVeiculosHistorico2;
	private Long idLote;
	/**
	 * Read and written only through the protected accessors; the public getDocumentosReferenciados
	 * does not return this list.
	 */
	private List<DocumentoReferenciado> docsReferenciados;
	private List<NotaFiscalRecebimentoNFCe> recebimentosNFCe;

	public boolean isEnvioCreceber() {
		return envioCreceber;
	}

	public void setEnvioCreceber(boolean envioCreceber) {
		this.envioCreceber = envioCreceber;
	}

	/**
	 * The text is parsed only when the Date field is also non-null. With dataContigencia null the
	 * result is null even if dataContigenciaStr holds a valid date. With both set, the parsed
	 * yyyy-MM-dd text wins over the stored Date. Parse failures propagate as the declared
	 * Exception.
	 */
	public Date getDataContigencia() throws Exception {
		if (!UtilFunc.isClear(dataContigenciaStr) && dataContigencia != null) {
			return DateTimeUtil.parse(dataContigenciaStr, "yyyy-MM-dd");
		}
		return dataContigencia;
	}

	public void setDataContigencia(Date dataContigencia) {
		this.dataContigencia = dataContigencia;
	}

	public String getDataContigenciaStr() {
		return dataContigenciaStr;
	}

	public void setDataContigenciaStr(String dataContigenciaStr) {
		this.dataContigenciaStr = dataContigenciaStr;
	}

	public String getHoraContigencia() {
		return horaContigencia;
	}

	public void setHoraContigencia(String horaContigencia) {
		this.horaContigencia = horaContigencia;
	}

	/**
	 * The ...Tot import fields and the plain vrBCImportacao and vrImpostoImportacao fields are
	 * separate: each accessor pair touches only its own field, and nothing here copies one into
	 * the other.
	 */
	public BigDecimal getVrImpostoImportacaoTot() {
		return vrImpostoImportacaoTot;
	}

	public void setVrImpostoImportacaoTot(BigDecimal vrImpostoImportacaoTot) {
		this.vrImpostoImportacaoTot = vrImpostoImportacaoTot;
	}

	public BigDecimal getVrBCImportacaoTot() {
		return vrBCImportacaoTot;
	}

	public void setVrBCImportacaoTot(BigDecimal vrBCImportacaoTot) {
		this.vrBCImportacaoTot = vrBCImportacaoTot;
	}

	/**
	 * True only for situacaoNota "1", "2" or "3"; for example "0" gives false. situacaoNota must
	 * be set first, because a null value makes the first equals call throw NullPointerException.
	 */
	public boolean isNFeComplementar() {
		return getSituacaoNota().equals("1") || getSituacaoNota().equals("2") || getSituacaoNota().equals("3");
	}

	public String getHoraSaiEnt() {
		return horaSaiEnt;
	}

	public void setHoraSaiEnt(String horaSaiEnt) {
		this.horaSaiEnt = horaSaiEnt;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * Example: a note never given a finalidade returns 1. Calling setFinalidade(null) later also
	 * yields 1, so an unset value cannot be told apart from 1 through this getter.
	 */
	public Integer getFinalidade() {
		if (finalidade == null)
			return 1;
		return finalidade;
	}

	public void setFinalidade(Integer finalidade) {
		this.finalidade = finalidade;
	}

	public boolean isModoContingencia() {
		return modoContingencia;
	}

	public void setModoContingencia(boolean modoContingencia) {
		this.modoContingencia = modoContingencia;
	}

	public String getCfopServico() {
		return cfopServico;
	}

	public void setCfopServico(String cfopServico) {
		this.cfopServico = cfopServico;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	/**
	 * Returns null at this level, so callers must null-check unless a subclass override supplies
	 * items. The declared Exception still has to be handled by callers.
	 */
	public List<NotaFiscalServico> getServicos() throws Exception {
		return null;
	}

	public List<NotaFiscalProduto> getProdutos() throws Exception {
		return null;
	}

	/**
	 * Also null here and separate from the protected getDocsReferenciados, which returns the
	 * docsReferenciados field.
	 */
	public List<DocumentoReferenciado> getDocumentosReferenciados() throws Exception {
		return null;
	}

	public BigDecimal getVrIRRFServicos() {
		return vrIRRFServicos;
	}

	public void setVrIRRFServicos(BigDecimal vrIRRFServicos) {
		this.vrIRRFServicos = vrIRRFServicos;
	}

	public BigDecimal getVrTotalIPIDesolvido() {
		return vrTotalIPIDesolvido;
	}

	public void setVrTotalIPIDesolvido(BigDecimal vrTotalIPIDesolvido) {
		this.vrTotalIPIDesolvido = vrTotalIPIDesolvido;
	}

	public String getNumeroNF() {
		return numeroNF;
	}

	public void setNumeroNF(String numeroNF) {
		this.numeroNF = numeroNF;
	}

	/**
	 * Lazily settles the emission date and stores it, so later calls return the same value. A note
	 * with no dtEmissao and a set dataStr gets the parsed note date. With neither dataStr nor
	 * data, it gets the current date-time, fixed from then on rather than re-read from the clock.
	 * A parse failure in getData propagates and leaves the field null.
	 */
	public Date getDtEmissao() throws Exception {

		// Sem data de emissão, usa a data da nota e, na falta dela, a data atual
		if (dtEmissao == null) {
			// Goes through getData, not the raw field, so a non-clear dataStr takes priority here
			// as well.
			dtEmissao = this.getData();
		}

		if (dtEmissao == null) {
			dtEmissao = DateTimeUtil.getCurrentDateTime();
		}
		return dtEmissao;
	}

	public void setDtEmissao(Date dtEmissao) {
		this.dtEmissao = dtEmissao;
	}

	public String getDtEmissaoStr() {
		return dtEmissaoStr;
	}

	public void setDtEmissaoStr(String dtEmissaoStr) {
		this.dtEmissaoStr = dtEmissaoStr;
	}

	/**
	 * Parses on every call and does not store the result; while dtSaidaStr is not clear,
	 * setDtSaida has no visible effect through this getter.
	 */
	public Date getDtSaida() throws Exception {
		if (!UtilFunc.isClear(dtSaidaStr))
			return DateTimeUtil.parse(dtSaidaStr, "yyyy-MM-dd");
		return dtSaida;
	}

	public void setDtSaida(Date dtSaida) {
		this.dtSaida = dtSaida;
	}

	public String getDtSaidaStr() {
		return dtSaidaStr;
	}

	public void setDtSaidaStr(String dtSaidaStr) {
		this.dtSaidaStr = dtSaidaStr;
	}

	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.naturezaOperacao = naturezaOperacao;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	/**
	 * Loads the party record once through the ForCliDAO singleton and caches it. nempresa, nforcli
	 * and idForcliHistorico must be set before the first call, because later changes to them do
	 * not refresh a cached record. setForCli can replace the cached value directly.
	 */
	public ForCli getForCli() {
		if (this.forCli == null) {
			// If the DAO returns null, the field stays null and the next call queries again with
			// the current keys.
			this.forCli = ForCliDAO.getInstance().findForCli(this.getNempresa(), this.getNforcli(),
					this.getIdForcliHistorico());
		}
		return forCli;
	}

	public void setForCli(ForCli forCli) {
		this.forCli = forCli;
	}

	public String getNempresa() {
		return nempresa;
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public Integer getNforcli() {
		return nforcli;
	}

	public void setNforcli(Integer nforcli) {
		this.nforcli = nforcli;
	}

	public String getIdMaquina() {
		return idMaquina;
	}

	public void setIdMaquina(String idMaquina) {
		this.idMaquina = idMaquina;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	/**
	 * The parsed value is not stored, so every call re-parses dataStr. getDtEmissao and
	 * getCReceberPagar both rely on this getter, and its parse errors surface through them.
	 */
	public Date getData() throws Exception {
		if (!UtilFunc.isClear(dataStr))
			return DateTimeUtil.parse(dataStr, "yyyy-MM-dd");
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	/**
	 * Integer count fields set independently of the BigDecimal vrTotalProdutos and vrTotalServicos
	 * amounts; nothing here derives one from the other.
	 */
	public Integer getTotalProdutos() {
		return totalProdutos;
	}

	public void setTotalProdutos(Integer totalProdutos) {
		this.totalProdutos = totalProdutos;
	}

	public Integer getTotalServicos() {
		return totalServicos;
	}

	public void setTotalServicos(Integer totalServicos) {
		this.totalServicos = totalServicos;
	}

	/**
	 * Amount accessors from here on store and return the BigDecimal as given, with no default,
	 * scale or rounding. An unset amount comes back null, so sums over these fields must guard
	 * against null.
	 */
	public BigDecimal getVrISSBaseCalc() {
		return vrISSBaseCalc;
	}

	public void setVrISSBaseCalc(BigDecimal vrISSBaseCalc) {
		this.vrISSBaseCalc = vrISSBaseCalc;
	}

	public BigDecimal getVrISS() {
		return vrISS;
	}

	public void setVrISS(BigDecimal vrISS) {
		this.vrISS = vrISS;
	}

	public BigDecimal getVrBaseICMS() {
		return vrBaseICMS;
	}

	public void setVrBaseICMS(BigDecimal vrBaseICMS) {
		this.vrBaseICMS = vrBaseICMS;
	}

	public BigDecimal getVrICMS() {
		return vrICMS;
	}

	public void setVrICMS(BigDecimal vrICMS) {
		this.vrICMS = vrICMS;
	}

	public BigDecimal getVrBaseSTICMS() {
		return vrBaseSTICMS;
	}

	public void setVrBaseSTICMS(BigDecimal vrBaseSTICMS) {
		this.vrBaseSTICMS = vrBaseSTICMS;
	}

	public BigDecimal getVrSTICMS() {
		return vrSTICMS;
	}

	public void setVrSTICMS(BigDecimal vrSTICMS) {
		this.vrSTICMS = vrSTICMS;
	}

	public BigDecimal getVrSeguro() {
		return vrSeguro;
	}

	public void setVrSeguro(BigDecimal vrSeguro) {
		this.vrSeguro = vrSeguro;
	}

	public BigDecimal getVrFrete() {
		return vrFrete;
	}

	public void setVrFrete(BigDecimal vrFrete) {
		this.vrFrete = vrFrete;
	}

	public BigDecimal getVrOutrasDespAc() {
		return vrOutrasDespAc;
	}

	public void setVrOutrasDespAc(BigDecimal vrOutrasDespAc) {
		this.vrOutrasDespAc = vrOutrasDespAc;
	}

	public BigDecimal getVrMatEmpServicos() {
		return vrMatEmpServicos;
	}

	public void setVrMatEmpServicos(BigDecimal vrMatEmpServicos) {
		this.vrMatEmpServicos = vrMatEmpServicos;
	}

	public BigDecimal getVrIPI() {
		return vrIPI;
	}

	public void setVrIPI(BigDecimal vrIPI) {
		this.vrIPI = vrIPI;
	}

	public BigDecimal getVrTotalProdutos() {
		return vrTotalProdutos;
	}

	public void setVrTotalProdutos(BigDecimal vrTotalProdutos) {
		this.vrTotalProdutos = vrTotalProdutos;
	}

	public BigDecimal getVrTotalServicos() {
		return vrTotalServicos;
	}

	public void setVrTotalServicos(BigDecimal vrTotalServicos) {
		this.vrTotalServicos = vrTotalServicos;
	}

	public BigDecimal getVrDescontos() {
		return vrDescontos;
	}

	public void setVrDescontos(BigDecimal vrDescontos) {
		this.vrDescontos = vrDescontos;
	}

	public BigDecimal getVrDescontosServicos() {
		return vrDescontosServicos;
	}

	public void setVrDescontosServicos(BigDecimal vrDescontosServicos) {
		this.vrDescontosServicos = vrDescontosServicos;
	}

	public BigDecimal getVrContabil() {
		return vrContabil;
	}

	public void setVrContabil(BigDecimal vrContabil) {
		this.vrContabil = vrContabil;
	}

	/**
	 * Stored as given; nothing in this class builds or checks the access key.
	 */
	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public Integer getTipoFrete() {
		return tipoFrete;
	}

	public void setTipoFrete(Integer tipoFrete) {
		this.tipoFrete = tipoFrete;
	}

	public BigDecimal getTotalPIS() {
		return totalPIS;
	}

	public void setTotalPIS(BigDecimal totalPIS) {
		this.totalPIS = totalPIS;
	}

	public BigDecimal getTotalCOFINS() {
		return totalCOFINS;
	}

	public void setTotalCOFINS(BigDecimal totalCOFINS) {
		this.totalCOFINS = totalCOFINS;
	}

	public BigDecimal getTotalPISServicos() {
		return totalPISServicos;
	}

	public void setTotalPISServicos(BigDecimal totalPISServicos) {
		this.totalPISServicos = totalPISServicos;
	}

	public BigDecimal getTotalCOFINSServicos() {
		return totalCOFINSServicos;
	}

	public void setTotalCOFINSServicos(BigDecimal totalCOFINSServicos) {
		this.totalCOFINSServicos = totalCOFINSServicos;
	}

	/**
	 * Series and note number are strings, so leading zeros are kept exactly as set.
	 */
	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getVolumeEspecie() {
		return volumeEspecie;
	}

	public void setVolumeEspecie(String volumeEspecie) {
		this.volumeEspecie = volumeEspecie;
	}

	public String getVolumeMarca() {
		return volumeMarca;
	}

	public void setVolumeMarca(String volumeMarca) {
		this.volumeMarca = volumeMarca;
	}

	public String getVolumeNumero() {
		return volumeNumero;
	}

	public void setVolumeNumero(String volumeNumero) {
		this.volumeNumero = volumeNumero;
	}

	public BigDecimal getVolumePesoBruto() {
		return volumePesoBruto;
	}

	public void setVolumePesoBruto(BigDecimal volumePesoBruto) {
		this.volumePesoBruto = volumePesoBruto;
	}

	public BigDecimal getVolumePesoLiquido() {
		return volumePesoLiquido;
	}

	public void setVolumePesoLiquido(BigDecimal volumePesoLiquido) {
		this.volumePesoLiquido = volumePesoLiquido;
	}

	public BigDecimal getVolumeQuantidade() {
		return volumeQuantidade;
	}

	public void setVolumeQuantidade(BigDecimal volumeQuantidade) {
		this.volumeQuantidade = volumeQuantidade;
	}

	public String getVeiculoPlaca() {
		return veiculoPlaca;
	}

	public void setVeiculoPlaca(String veiculoPlaca) {
		this.veiculoPlaca = veiculoPlaca;
	}

	/**
	 * Carrier sequence number; only the id is stored here, no transport record is loaded for it.
	 */
	public Integer getNseqTransportadora() {
		return nseqTransportadora;
	}

	public void setNseqTransportadora(Integer nseqTransportadora) {
		this.nseqTransportadora = nseqTransportadora;
	}

	public BigDecimal getVrICMSRepasse() {
		return vrICMSRepasse;
	}

	public void setVrICMSRepasse(BigDecimal vrICMSRepasse) {
		this.vrICMSRepasse = vrICMSRepasse;
	}

	public BigDecimal getVrICMSRepasseReducao() {
		return vrICMSRepasseReducao;
	}

	public void setVrICMSRepasseReducao(BigDecimal vrICMSRepasseReducao) {
		this.vrICMSRepasseReducao = vrICMSRepasseReducao;
	}

	/**
	 * Each observation text is an independent field; this class does not join them or the
	 * obsPadroes list into a single text.
	 */
	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public String getObsAux() {
		return obsAux;
	}

	public void setObsAux(String obsAux) {
		this.obsAux = obsAux;
	}

	public String getObsReducaoICMS() {
		return obsReducaoICMS;
	}

	public void setObsReducaoICMS(String obsReducaoICMS) {
		this.obsReducaoICMS = obsReducaoICMS;
	}

	public String getObsRepasseICMS() {
		return obsRepasseICMS;
	}

	public void setObsRepasseICMS(String obsRepasseICMS) {
		this.obsRepasseICMS = obsRepasseICMS;
	}

	public String getObsCreditoICMS() {
		return obsCreditoICMS;
	}

	public void setObsCreditoICMS(String obsCreditoICMS) {
		this.obsCreditoICMS = obsCreditoICMS;
	}

	public String getObsMatPrimaAplicProd() {
		return obsMatPrimaAplicProd;
	}

	public void setObsMatPrimaAplicProd(String obsMatPrimaAplicProd) {
		this.obsMatPrimaAplicProd = obsMatPrimaAplicProd;
	}

	public String getObsSt() {
		return obsSt;
	}

	public void setObsSt(String obsSt) {
		this.obsSt = obsSt;
	}

	public String getObsIsentoICMS() {
		return obsIsentoICMS;
	}

	public void setObsIsentoICMS(String obsIsentoICMS) {
		this.obsIsentoICMS = obsIsentoICMS;
	}

	public String getObsIsentoIPI() {
		return obsIsentoIPI;
	}

	public void setObsIsentoIPI(String obsIsentoIPI) {
		this.obsIsentoIPI = obsIsentoIPI;
	}

	public String getObsSistema() {
		return obsSistema;
	}

	public void setObsSistema(String obsSistema) {
		this.obsSistema = obsSistema;
	}

	public BigDecimal getVrICMSCredito() {
		return vrICMSCredito;
	}

	public void setVrICMSCredito(BigDecimal vrICMSCredito) {
		this.vrICMSCredito = vrICMSCredito;
	}

	/**
	 * Returns the raw code, possibly null; only isNFeComplementar interprets it.
	 */
	public String getSituacaoNota() {
		return this.situacaoNota;
	}

	public void setSituacaoNota(String situacaoNota) {
		this.situacaoNota = situacaoNota;
	}

	public Integer getNseqVendasCompras() {
		return nseqVendasCompras;
	}

	public void setNseqVendasCompras(Integer nseqVendasCompras) {
		this.nseqVendasCompras = nseqVendasCompras;
	}

	/**
	 * Returns the stored field. The throws clause is part of the signature, so callers must handle
	 * Exception here even though this body cannot throw.
	 */
	public NotaFiscalRetorno getRetorno() throws Exception {
		return retorno;
	}

	public void setRetorno(NotaFiscalRetorno retorno) {
		this.retorno = retorno;
	}

	public NotaFiscalRecibo getRecibo() throws Exception {
		return recibo;
	}

	public void setRecibo(NotaFiscalRecibo recibo) {
		this.recibo = recibo;
	}

	public void setObsPadroes(List<NotaFiscalObsPadrao> obsPadroes) {
		this.obsPadroes = obsPadroes;
	}

	/**
	 * Returns the list reference held in the field, null until setObsPadroes runs.
	 */
	public List<NotaFiscalObsPadrao> getObsPadroes() throws Exception {
		return obsPadroes;
	}

	/**
	 * tipoContingencia and the modoContingencia flag are set separately; neither setter updates
	 * the other.
	 */
	public Integer getTipoContingencia() {
		return tipoContingencia;
	}

	public void setTipoContingencia(Integer tipoContingencia) {
		this.tipoContingencia = tipoContingencia;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public void setUfEmbarque(String ufEmbarque) {
		this.ufEmbarque = ufEmbarque;
	}

	public String getUfEmbarque() {
		return ufEmbarque;
	}

	public void setLocEmbarque(String locEmbarque) {
		this.locEmbarque = locEmbarque;
	}

	public String getLocEmbarque() {
		return locEmbarque;
	}

	public String getLocDespacho() {
		return locDespacho;
	}

	public void setLocDespacho(String locDespacho) {
		this.locDespacho = locDespacho;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getPais() {
		return pais;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	public String getCodigoPais() {
		return codigoPais;
	}

	/**
	 * Stored text only; it is not computed from any amount field in this class.
	 */
	public void setValorExtenso(String valorExtenso) {
		this.valorExtenso = valorExtenso;
	}

	public String getValorExtenso() {
		return valorExtenso;
	}

	public void setNumeroDI(String numeroDI) {
		this.numeroDI = numeroDI;
	}

	public String getNumeroDI() {
		return numeroDI;
	}

	public void setDataRegistro(Date dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	/**
	 * The registration text, when not clear, is parsed with yyyy-MM-dd on each call and overrides
	 * dataRegistro.
	 */
	public Date getDataRegistro() throws Exception {
		if (!UtilFunc.isClear(dataRegistroStr))
			return DateTimeUtil.parse(dataRegistroStr, "yyyy-MM-dd");
		return dataRegistro;
	}

	public void setDataDesembaraco(Date dataDesembaraco) {
		this.dataDesembaraco = dataDesembaraco;
	}

	/**
	 * Same text-first rule as getDataRegistro, applied to the clearance date.
	 */
	public Date getDataDesembaraco() throws Exception {
		if (!UtilFunc.isClear(dataDesembaracoStr))
			return DateTimeUtil.parse(dataDesembaracoStr, "yyyy-MM-dd");
		return dataDesembaraco;
	}

	public String getDataRegistroStr() {
		return dataRegistroStr;
	}

	public void setDataRegistroStr(String dataRegistroStr) {
		this.dataRegistroStr = dataRegistroStr;
	}

	public String getDataDesembaracoStr() {
		return dataDesembaracoStr;
	}

	public void setDataDesembaracoStr(String dataDesembaracoStr) {
		this.dataDesembaracoStr = dataDesembaracoStr;
	}

	public void setCodExportador(String codExportador) {
		this.codExportador = codExportador;
	}

	public String getCodExportador() {
		return codExportador;
	}

	public void setCodFabricante(String codFabricante) {
		this.codFabricante = codFabricante;
	}

	public String getCodFabricante() {
		return codFabricante;
	}

	public void setNumeroPedidoDeCompra(String numeroPedidoDeCompra) {
		this.numeroPedidoDeCompra = numeroPedidoDeCompra;
	}

	public String getNumeroPedidoDeCompra() {
		return numeroPedidoDeCompra;
	}

	public void setVrBCImportacao(BigDecimal vrBCImportacao) {
		this.vrBCImportacao = vrBCImportacao;
	}

	public BigDecimal getVrBCImportacao() {
		return vrBCImportacao;
	}

	public void setVrDespesasAduaneiras(BigDecimal vrDespesasAduaneiras) {
		this.vrDespesasAduaneiras = vrDespesasAduaneiras;
	}

	public BigDecimal getVrDespesasAduaneiras() {
		return vrDespesasAduaneiras;
	}

	public void setVrImpostoImportacao(BigDecimal vrImpostoImportacao) {
		this.vrImpostoImportacao = vrImpostoImportacao;
	}

	public BigDecimal getVrImpostoImportacao() {
		return vrImpostoImportacao;
	}

	public void setVrIOF(BigDecimal vrIOF) {
		this.vrIOF = vrIOF;
	}

	public BigDecimal getVrIOF() {
		return vrIOF;
	}

	/**
	 * Plain store for the surcharge total; it is not combined with vrDescontos or any other amount
	 * here.
	 */
	public BigDecimal getVrTotalAcrescimo() {
		return vrTotalAcrescimo;
	}

	public void setVrTotalAcrescimo(BigDecimal vrTotalAcrescimo) {
		this.vrTotalAcrescimo = vrTotalAcrescimo;
	}

	/**
	 * Three PDV link fields kept as separate strings; nothing here checks that they are set
	 * together.
	 */
	public String getCooVinculadoPDV() {
		return cooVinculadoPDV;
	}

	public void setCooVinculadoPDV(String cooVinculadoPDV) {
		this.cooVinculadoPDV = cooVinculadoPDV;
	}

	public String getMaqRegVinculadoPDV() {
		return maqRegVinculadoPDV;
	}

	public void setMaqRegVinculadoPDV(String maqRegVinculadoPDV) {
		this.maqRegVinculadoPDV = maqRegVinculadoPDV;
	}

	public String getModEspVinculadoPDV() {
		return modEspVinculadoPDV;
	}

	public void setModEspVinculadoPDV(String modEspVinculadoPDV) {
		this.modEspVinculadoPDV = modEspVinculadoPDV;
	}

	/**
	 * Loads the receivable or payable entries once through the CReceberDAO singleton, keyed by
	 * company, sales or purchases sequence and note date. Set nempresa, nseqVendasCompras and the
	 * date before the first call, because a cached list is not reloaded when they change.
	 */
	public List<CReceberPagar> getCReceberPagar() throws Exception {
		if (cReceberPagar == null) {
			// Uses getData(), so the lookup date is the parsed dataStr when it is not clear. A
			// null result is not cached and triggers a new query next time, while an empty list is
			// kept.
			cReceberPagar = CReceberDAO.getInstance().findCReceberPagar(getNempresa(), getNseqVendasCompras(), getData());
		}
		return cReceberPagar;
	}

	public BigDecimal getVrTributosFederal() {
		return vrTributosFederal;
	}

	public void setVrTributosFederal(BigDecimal vrTributosFedera) {
		this.vrTributosFederal = vrTributosFedera;
	}

	public BigDecimal getVrTributosEstadual() {
		return vrTributosEstadual;
	}

	public void setVrTributosEstadual(BigDecimal vrTributosEstadual) {
		this.vrTributosEstadual = vrTributosEstadual;
	}

	public BigDecimal getVrTributosMunicipal() {
		return vrTributosMunicipal;
	}

	public void setVrTributosMunicipal(BigDecimal vrTributosMunicipal) {
		this.vrTributosMunicipal = vrTributosMunicipal;
	}

	/**
	 * Emission time is a separate string; getDtEmissao neither reads nor sets it.
	 */
	public String getHoraEmissao() {
		return horaEmissao;
	}

	public void setHoraEmissao(String horaEmissao) {
		this.horaEmissao = horaEmissao;
	}

	/**
	 * Indicator and type codes are nullable Integers with no default, unlike finalidade.
	 */
	public Integer getIndicadorPresenca() {
		return indicadorPresenca;
	}

	public void setIndicadorPresenca(Integer indicadorPresenca) {
		this.indicadorPresenca = indicadorPresenca;
	}

	public Integer getIndicadorLocalOperacao() {
		return indicadorLocalOperacao;
	}

	public void setIndicadorLocalOperacao(Integer indicadorLocalOperacao) {
		this.indicadorLocalOperacao = indicadorLocalOperacao;
	}

	public Integer getTipoConsumidor() {
		return tipoConsumidor;
	}

	public void setTipoConsumidor(Integer tipoConsumidor) {
		this.tipoConsumidor = tipoConsumidor;
	}

	public Integer getViaTransporte() {
		return viaTransporte;
	}

	public void setViaTransporte(Integer viaTransporte) {
		this.viaTransporte = viaTransporte;
	}

	public BigDecimal getValorARFMM() {
		return valorARFMM;
	}

	public void setValorARFMM(BigDecimal valorARFMM) {
		this.valorARFMM = valorARFMM;
	}

	public Integer getFormaIntermediacao() {
		return formaIntermediacao;
	}

	public void setFormaIntermediacao(Integer formaIntermediacao) {
		this.formaIntermediacao = formaIntermediacao;
	}

	public String getCnpjAdquirinteEncomendante() {
		return cnpjAdquirinteEncomendante;
	}

	public void setCnpjAdquirinteEncomendante(String cnpjAdquirinteEncomendante) {
		this.cnpjAdquirinteEncomendante = cnpjAdquirinteEncomendante;
	}

	public String getUfAdquirinteEncomendante() {
		return ufAdquirinteEncomendante;
	}

	public void setUfAdquirinteEncomendante(String ufAdquirinteEncomendante) {
		this.ufAdquirinteEncomendante = ufAdquirinteEncomendante;
	}

	public String getObsTributosAproximados() {
		return obsTributosAproximados;
	}

	public void setObsTributosAproximados(String obsTributosAproximados) {
		this.obsTributosAproximados = obsTributosAproximados;
	}

	public String getObsImcsInterestadualNaoContribuinte() {
		return obsImcsInterestadualNaoContribuinte;
	}

	public void setObsImcsInterestadualNaoContribuinte(String obsImcsInterestadualNaoContribuinte) {
		this.obsImcsInterestadualNaoContribuinte = obsImcsInterestadualNaoContribuinte;
	}

	/**
	 * Protected accessors for the stored list, reachable only from subclasses and the same
	 * package.
	 */
	protected List<DocumentoReferenciado> getDocsReferenciados() {
		return docsReferenciados;
	}

	protected void setDocsReferenciados(List<DocumentoReferenciado> docsReferenciados) {
		this.docsReferenciados = docsReferenciados;
	}

	public Long getIdEmpresaHistorico() {
		return idEmpresaHistorico;
	}

	public void setIdEmpresaHistorico(Long idEmpresaHistorico) {
		this.idEmpresaHistorico = idEmpresaHistorico;
	}

	/**
	 * Set this before the first getForCli call, since it becomes part of the lookup key.
	 */
	public Long getIdForcliHistorico() {
		return idForcliHistorico;
	}

	public void setIdForcliHistorico(Long idForcliHistorico) {
		this.idForcliHistorico = idForcliHistorico;
	}

	public Long getIdTransportadoraHistorico() {
		return idTransportadoraHistorico;
	}

	public void setIdTransportadoraHistorico(Long idTransportadoraHistorico) {
		this.idTransportadoraHistorico = idTransportadoraHistorico;
	}

	public Long getIdVeiculosHistorico1() {
		return idVeiculosHistorico1;
	}

	public void setIdVeiculosHistorico1(Long idVeiculosHistorico1) {
		this.idVeiculosHistorico1 = idVeiculosHistorico1;
	}

	public Long getIdVeiculosHistorico2() {
		return idVeiculosHistorico2;
	}

	public void setIdVeiculosHistorico2(Long idVeiculosHistorico2) {
		this.idVeiculosHistorico2 = idVeiculosHistorico2;
	}

	public String getTipoDescontoNF() {
		return tipoDescontoNF;
	}

	public void setTipoDescontoNF(String tipoDescontoNF) {
		this.tipoDescontoNF = tipoDescontoNF;
	}

	/**
	 * Interstate ICMS and FCP amounts follow the same null-when-unset rule as the other BigDecimal
	 * totals.
	 */
	public BigDecimal getVrIcmsFCPUfDestino() {
		return vrIcmsFCPUfDestino;
	}

	public void setVrIcmsFCPUfDestino(BigDecimal vrIcmsFCPUfDestino) {
		this.vrIcmsFCPUfDestino = vrIcmsFCPUfDestino;
	}

	public BigDecimal getVrIcmsUfDestino() {
		return vrIcmsUfDestino;
	}

	public void setVrIcmsUfDestino(BigDecimal vrIcmsUfDestino) {
		this.vrIcmsUfDestino = vrIcmsUfDestino;
	}

	public BigDecimal getVrIcmsUfOrigem() {
		return vrIcmsUfOrigem;
	}

	public void setVrIcmsUfOrigem(BigDecimal vrIcmsUfOrigem) {
		this.vrIcmsUfOrigem = vrIcmsUfOrigem;
	}

	public BigDecimal getVrFCP() {
		return vrFCP;
	}

	public void setVrFCP(BigDecimal vrFCP) {
		this.vrFCP = vrFCP;
	}

	public BigDecimal getVrFCPST() {
		return vrFCPST;
	}

	public void setVrFCPST(BigDecimal vrFCPST) {
		this.vrFCPST = vrFCPST;
	}

	public BigDecimal getVrFCPSTRet() {
		return vrFCPSTRet;
	}

	public void setVrFCPSTRet(BigDecimal vrFCPSTRet) {
		this.vrFCPSTRet = vrFCPSTRet;
	}

	/**
	 * Returns the stored list as is, null until setRecebimentosNFCe runs; the declared Exception
	 * must still be handled by callers.
	 */
	public List<NotaFiscalRecebimentoNFCe> getRecebimentosNFCe() throws Exception {
		return recebimentosNFCe;
	}

	public void setRecebimentosNFCe(List<NotaFiscalRecebimentoNFCe> recebimentosNFCe) {
		this.recebimentosNFCe = recebimentosNFCe;
	}

	public String getModeloEspecie() {
		return modeloEspecie;
	}

	public void setModeloEspecie(String modeloEspecie) {
		this.modeloEspecie = modeloEspecie;
	}

	public String getDigValNfce() {
		return digValNfce;
	}

	public void setDigValNfce(String digValNfce) {
		this.digValNfce = digValNfce;
	}

	/**
	 * Free-text party data kept apart from the ForCli record; getForCli never reads or fills these
	 * fields.
	 */
	public String getCnpjForcliDigitado() {
		return cnpjForcliDigitado;
	}

	public void setCnpjForcliDigitado(String cnpjForcliDigitado) {
		this.cnpjForcliDigitado = cnpjForcliDigitado;
	}

	public String getNomeForliDigitado() {
		return nomeForliDigitado;
	}

	public void setNomeForliDigitado(String nomeForliDigitado) {
		this.nomeForliDigitado = nomeForliDigitado;
	}

	public String getEnderecoForcliDigitado() {
		return enderecoForcliDigitado;
	}

	public void setEnderecoForcliDigitado(String enderecoForcliDigitado) {
		this.enderecoForcliDigitado = enderecoForcliDigitado;
	}

	public String getQrCodeNfce() {
		return qrCodeNfce;
	}

	public void setQrCodeNfce(String qrCodeNfce) {
		this.qrCodeNfce = qrCodeNfce;
	}

	public Long getIdLote() {
		return idLote;
	}

	public void setIdLote(Long idLote) {
		this.idLote = idLote;
	}

	/**
	 * Plain boolean flags, false by default; no getter in this class reads them to change another
	 * result.
	 */
	public boolean isInformarEmissaoManualmente() {
		return informarEmissaoManualmente;
	}

	public void setInformarEmissaoManualmente(boolean informarEmissaoManualmente) {
		this.informarEmissaoManualmente = informarEmissaoManualmente;
	}

	public boolean isEpecAutorizado() {
		return epecAutorizado;
	}

	public void setEpecAutorizado(boolean epecAutorizado) {
		this.epecAutorizado = epecAutorizado;
	}

	/**
	 * Numeric payment form held separately from descricaoFormaPagamentoNFe; neither setter updates
	 * the other.
	 */
	public Integer getFormaPagementoNFe() {
		return formaPagementoNFe;
	}

	public void setFormaPagementoNFe(Integer formaPagementoNFe) {
		this.formaPagementoNFe = formaPagementoNFe;
	}

	public String getObservacaoFcp() {
		return observacaoFcp;
	}

	public void setObservacaoFcp(String observacaoFcp) {
		this.observacaoFcp = observacaoFcp;
	}

	public BigDecimal getVrTotalImcsDesonerado() {
		return vrTotalImcsDesonerado;
	}

	public void setVrTotalImcsDesonerado(BigDecimal vrTotalImcsDesonerado) {
		this.vrTotalImcsDesonerado = vrTotalImcsDesonerado;
	}

	/**
	 * Typed address parts stored as raw strings with no format or length checks.
	 */
	public String getNumeroEndForcliDigitado() {
		return numeroEndForcliDigitado;
	}

	public void setNumeroEndForcliDigitado(String numeroEndForcliDigitado) {
		this.numeroEndForcliDigitado = numeroEndForcliDigitado;
	}

	public String getComplementoEndForcliDigitado() {
		return complementoEndForcliDigitado;
	}

	public void setComplementoEndForcliDigitado(String complementoEndForcliDigitado) {
		this.complementoEndForcliDigitado = complementoEndForcliDigitado;
	}

	public String getBairroEndForcliDigitado() {
		return bairroEndForcliDigitado;
	}

	public void setBairroEndForcliDigitado(String bairroEndForcliDigitado) {
		this.bairroEndForcliDigitado = bairroEndForcliDigitado;
	}

	public String getCepEndForcliDigitado() {
		return cepEndForcliDigitado;
	}

	public void setCepEndForcliDigitado(String cepEndForcliDigitado) {
		this.cepEndForcliDigitado = cepEndForcliDigitado;
	}

	public String getUfEndForcliDigitado() {
		return ufEndForcliDigitado;
	}

	public void setUfEndForcliDigitado(String ufEndForcliDigitado) {
		this.ufEndForcliDigitado = ufEndForcliDigitado;
	}

	public String getCidadeEndForcliDigitado() {
		return cidadeEndForcliDigitado;
	}

	public void setCidadeEndForcliDigitado(String cidadeEndForcliDigitado) {
		this.cidadeEndForcliDigitado = cidadeEndForcliDigitado;
	}

	public String getCodIbgeEndForcliDigitado() {
		return codIbgeEndForcliDigitado;
	}

	public void setCodIbgeEndForcliDigitado(String codIbgeEndForcliDigitado) {
		this.codIbgeEndForcliDigitado = codIbgeEndForcliDigitado;
	}

	/**
	 * Intermediary data kept as three independent strings; nothing here requires the CNPJ when the
	 * indicator is set.
	 */
	public String getIndicadorIntermediador() {
		return indicadorIntermediador;
	}

	public void setIndicadorIntermediador(String indicadorIntermediador) {
		this.indicadorIntermediador = indicadorIntermediador;
	}

	public String getIntermediadorCNPJ() {
		return intermediadorCNPJ;
	}

	public void setIntermediadorCNPJ(String intermediadorCNPJ) {
		this.intermediadorCNPJ = intermediadorCNPJ;
	}

	public String getIntermediadorIdentificadorCadastro() {
		return intermediadorIdentificadorCadastro;
	}

	public void setIntermediadorIdentificadorCadastro(String intermediadorIdentificadorCadastro) {
		this.intermediadorIdentificadorCadastro = intermediadorIdentificadorCadastro;
	}

	public String getDescricaoFormaPagamentoNFe() {
		return descricaoFormaPagamentoNFe;
	}

	/**
	 * Plain store; nothing in this class keeps this text in step with formaPagementoNFe.
	 */
	public void setDescricaoFormaPagamentoNFe(String descricaoFormaPagamentoNFe) {
		this.descricaoFormaPagamentoNFe = descricaoFormaPagamentoNFe;
	}

}
